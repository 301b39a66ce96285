package ru.ixravik.dekart.mfe.authentication.filter;

import com.netflix.zuul.ZuulFilter;
import com.netflix.zuul.context.RequestContext;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;

/**
 * Фильтр для обогащения заголовков исходящих запросов в мс Блиц
 * информацией об авторизации пользователя
 *
 */
@Slf4j
public class AuthEnrichFilter extends ZuulFilter {

    /**
     * Определяет тип выполняемого фильтра. Существуют несколько типов,
     * которые будут выполнены в соответствующей очередности:
     * <pre> {@code
     * FilterConstants.POST_TYPE - "post": после обработки исходящего запроса
     * FilterConstants.ROUTE_TYPE - "route": после роутинга на исходящий запрос
     * FilterConstants.PRE_TYPE - "pre": перед роутингом на исходящий запрос
     * FilterConstants.ERROR_TYPE - "error": в случае ошибки обработки запроса
     * } </pre>
     *
     * @return - тип выполняемого фильтра
     */
    @Override
    public String filterType() {
        return "pre";
    }

    /**
     * Определяет порядок выполнения фильтра. Используется при наличии
     * нескольких фильтров одного типа
     *
     * @return - целое число, определяющее порядок выполнения фильтра
     */
    @Override
    public int filterOrder() {
        return 0;
    }

    /**
     * Возвращает признак необходимости выполнения фильтра.
     * Если возвращается true, то происходит вызов метода {@link #run()},
     * если false, то фильтр не используется
     *
     * @return - признак необходимости выполнения фильтра
     */
    @Override
    public boolean shouldFilter() {
        return true;
    }

    /**
     * Выполняет код фильтра: если пользователь определен, то в заголовок Authorization
     * исходящего запроса добавляются тип и значение токена пользователя.
     *
     * @return null
     */
    @Override
    public Object run() {
        RequestContext context = RequestContext.getCurrentContext();
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if(!Objects.isNull(authentication) && authentication.getDetails() instanceof OAuth2AuthenticationDetails) {
            OAuth2AuthenticationDetails details = (OAuth2AuthenticationDetails) authentication.getDetails();
            final String headerValue = details.getTokenType() + " " + details.getTokenValue();
            context.addZuulRequestHeader(HttpHeaders.AUTHORIZATION, headerValue);
            log.debug("Пользователь определен - заголовки запроса обогащены информацией об авторизации");
        } else {
            log.debug("Пользователь не определен - запрос не авторизован");
        }
        return null;
    }
}

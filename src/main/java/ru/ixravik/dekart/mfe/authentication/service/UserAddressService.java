/*
 * Supplies the current user's network address as a string.
 */
package ru.ixravik.dekart.mfe.authentication.service;

public interface UserAddressService {

    String getUserAddress();
}

package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The user could not be authenticated.
 */
public class AuthenticationException extends Exception {

}

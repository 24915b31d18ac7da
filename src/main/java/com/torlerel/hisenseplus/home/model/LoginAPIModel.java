/*
 * Declares an empty public class with no fields or methods.
 */
package com.torlerel.hisenseplus.home.model;

public class LoginAPIModel {
}

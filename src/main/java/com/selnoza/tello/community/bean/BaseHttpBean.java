package com.selnoza.tello.community.bean;

/**
 * Common base of the server reply beans parsed from JSON; the replies read no shared field.
 */
public class BaseHttpBean {
}

package com.tellerex.sira.vo;

/**
 * Contact of a user or a distributor.
 */
public class Contact extends CommonObject {
}

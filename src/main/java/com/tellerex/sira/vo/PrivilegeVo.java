package com.tellerex.sira.vo;

/**
 * Privilege vo
 *
 */
public class PrivilegeVo extends CommonVo {
}

package com.tellerex.sira.vo;

/**
 * Common vo
 *
 */
public abstract class CommonVo {
}

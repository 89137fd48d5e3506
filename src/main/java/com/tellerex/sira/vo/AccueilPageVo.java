package com.tellerex.sira.vo;

/**
 * Accueil vo
 *
 */
class AccueilPageVo {
}

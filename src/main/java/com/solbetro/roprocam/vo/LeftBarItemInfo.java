package com.solbetro.roprocam.vo;

/**
 * An item of the live view's side lists, which PlayerActivity keeps empty.
 */
public class LeftBarItemInfo {
}

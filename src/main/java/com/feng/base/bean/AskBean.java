package com.feng.base.bean;

/**
 * Answer data of a withdrawal request.
 */
public class AskBean {
}

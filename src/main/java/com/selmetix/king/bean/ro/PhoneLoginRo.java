/*
 * Request object for phone login; it has no fields.
 */
package com.selmetix.king.bean.ro;

public class PhoneLoginRo {
}

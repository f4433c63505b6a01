/*
 * Declares an empty User type that holds no data and has no behavior.
 */
package com.bratavo.me.model;

public class User {
}

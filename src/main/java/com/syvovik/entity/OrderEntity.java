/*
 * Declares an order type that has no fields or methods.
 */
package com.syvovik.entity;

public class OrderEntity {

}

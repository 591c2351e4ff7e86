package com.fenreren.product;

/**
 * Options of a product.
 */
public class ProductOptions extends Options {
}

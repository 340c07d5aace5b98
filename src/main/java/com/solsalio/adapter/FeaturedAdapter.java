/*
 * Declares an empty class with no fields or methods.
 */
package com.solsalio.adapter;

public class FeaturedAdapter {
}

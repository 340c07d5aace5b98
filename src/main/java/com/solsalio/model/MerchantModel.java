package com.solsalio.model;

/**
 * Merchant details holder. ServiceView declares it but sets and reads nothing.
 */
public class MerchantModel {

}

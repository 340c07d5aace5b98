package com.solsalio.model;

/**
 * Receipt holder. FragmentCurrent sends it (unset) to ReceiptView as "obj"; nothing reads it.
 */
public class ReceiptModel {

}

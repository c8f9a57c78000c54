/*
 * The three outcomes of a purchase check, each dispatched to its own callback.
 */
package com.dorrefen.bk.pay;

public enum PurchaseVerificationTask$VerifyResult
{ 
ERROR, SUCCESS, ALREADY_CREDITED;    }

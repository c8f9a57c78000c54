/*
 * A start-screen activity that inherits StartActivity's behaviour unchanged.
 */
package com.dorrefen.lkclient;

import com.dorrefen.bk.ui.start.StartActivity;

public class LkActivity extends StartActivity {

}

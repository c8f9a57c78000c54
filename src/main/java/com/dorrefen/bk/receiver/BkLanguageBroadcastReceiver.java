package com.dorrefen.bk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import events.LocaleChangedEvent;

/**
 * Broadcast receiver, which is called from android after the user changed the language.
 */
public class BkLanguageBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Intent contents are ignored; every broadcast posts a fresh LocaleChangedEvent to the bus.
    EventBus.getDefault().post(new LocaleChangedEvent(true));
  }
}

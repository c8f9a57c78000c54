/*
 * Refreshes the active world model on the network thread, then saves the current world's id to
 * settings and opens the world screen. The controller stack is cleared first unless the start
 * screen is on top, so the world controller lands either on a fresh stack or above the start
 * screen.
 */
package com.dorrefen.bk.activity;

import android.os.Bundle;

import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.controller.WorldController;
import com.dorrefen.bk.model.server.World;
import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.engine.net.NetworkTask;

class BkActivityClosure extends NetworkTask {
   final BkActivity activity;

   BkActivityClosure(BkActivity activity) {
      this.activity = activity;
   }

   @Override
   public void doInBackground() throws NetworkException {
      this.activity.getBkContext().model.refresh();
   }

   @Override
   public void onPostExecute() {
      World world = this.activity.getBkContext().worldManager.getCurrentWorld();
      this.activity.getBkContext().settings.setWorldId(world.id.intValue());
      if(!(this.activity.controllerManager.getTopController() instanceof StartScreenController)) {
         this.activity.controllerManager.clearControllers();
      }

      this.activity.controllerManager.openController(WorldController.class, new Bundle(0));
   }
}

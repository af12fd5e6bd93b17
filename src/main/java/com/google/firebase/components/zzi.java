package com.google.firebase.components;

import com.google.firebase.events.Event;

import java.util.Map;

// Delivers one event to one subscriber of zzh, on that subscriber's executor.
final class zzi implements Runnable {
   private final Map.Entry zza;
   private final Event zzb;

   private zzi(Map.Entry entry, Event event) {
      this.zza = entry;
      this.zzb = event;
   }

   /**
    * Factory used in place of the private constructor. Each call makes a new Runnable for one
    * delivery.
    */
   static Runnable zza(Map.Entry entry, Event event) {
      return new zzi(entry, event);
   }

   @Override
   public final void run() {
      zzh.access$2200(this.zza, this.zzb);
   }
}

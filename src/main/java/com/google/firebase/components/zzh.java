/*
 * Buffers published events until zza() is called, then sends each event to the handlers subscribed
 * for its exact type. Each handler runs on the executor given when it subscribed, or on the
 * default executor from the constructor. Subscriptions live in a map from event type to a
 * concurrent handler-to-executor map. The outer map and the pending queue are guarded by this
 * object's lock, while delivery runs outside it. zza() must run once before any delivery happens;
 * until then publish only queues.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class zzh implements Publisher, Subscriber {
   @GuardedBy("this")
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> zza = new HashMap<>();
   private final Executor zzc;
   // Holds events published before the queue is drained; null once delivery is enabled.
   @GuardedBy("this")
   private Queue<Event<?>> zzb = new ArrayDeque<>();

   /**
    * Returns the live entry-set view of the concurrent map, not a copy, so subscriptions changed
    * during dispatch may or may not be seen. A type with no subscribers yields an empty set, and
    * supertypes of the event type are not looked up.
    */
   private Set<Map.Entry<EventHandler<Object>, Executor>> zza(Event<?> event) {
      Set subscribers;
      synchronized(this) {
         Map handlers = this.zza.get(event.getType());
         subscribers = handlers == null ? Collections.emptySet() : handlers.entrySet();
      }

      return subscribers;
   }

   zzh(Executor executor) {
      this.zzc = executor;
   }

   static void access$2200(Map.Entry entry, Event event) {
      ((EventHandler)entry.getKey()).handle(event);
   }

   @Override
   public void publish(Event<?> event) {
      Preconditions.checkNotNull(event);
      synchronized(this) {
         // While still buffering, return early so nothing reaches handlers before zza() drains the
         // queue.
         if (this.zzb != null) {
            this.zzb.add(event);
            return;
         }
      }

      // Each handler becomes a separate task on its own executor, submitted outside the lock, so a
      // slow handler does not hold up subscribe or unsubscribe.
      for(Map.Entry<EventHandler<Object>, Executor> entry : this.zza(event)) {
         entry.getValue().execute(zzi.zza(entry, event));
      }

   }

   @Override
   public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
      this.subscribe(type, this.zzc, handler);
   }

   @Override
   public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      synchronized(this) {
         Preconditions.checkNotNull(type);
         Preconditions.checkNotNull(handler);
         Preconditions.checkNotNull(executor);
         // Subscribing the same handler twice for one type replaces its executor rather than
         // adding a second entry.
         if (!this.zza.containsKey(type)) {
            this.zza.put(type, new ConcurrentHashMap());
         }

         ((ConcurrentHashMap)this.zza.get(type)).put(handler, executor);
      }

   }

   @Override
   public <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
      synchronized(this) {
         Preconditions.checkNotNull(type);
         Preconditions.checkNotNull(handler);
         if (!this.zza.containsKey(type)) {
            return;
         }

         ConcurrentHashMap handlers = (ConcurrentHashMap)this.zza.get(type);
         handlers.remove(handler);
         // Removing the last handler drops the inner map, so the type again reports no
         // subscribers.
         if (handlers.isEmpty()) {
            this.zza.remove(type);
         }
      }

   }

   // Publishes the events queued so far; later events are delivered directly.
   final void zza() {
      Queue<Event<?>> queued;
      // Swapping the queue to null under the lock means the queued events are drained once; a
      // second call finds null and does nothing.
      synchronized(this) {
         if (this.zzb != null) {
            queued = this.zzb;
            this.zzb = null;
         } else {
            queued = null;
         }
      }

      if (queued != null) {
         // Events are republished in arrival order, and because zzb is now null, publish
         // dispatches them directly instead of queueing them again.
         for(Event<?> event : queued) {
            this.publish(event);
         }
      }

   }
}

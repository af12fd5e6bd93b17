/*
 * Declares a generic function that maps one input to a list of strings.
 */
package com.google.firebase.components;

import android.support.annotation.VisibleForTesting;

import java.util.List;

@VisibleForTesting
interface zze<T> {
   List<String> zza(T input);
}

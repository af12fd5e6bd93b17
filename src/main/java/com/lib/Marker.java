package com.lib;

public interface Marker {
}

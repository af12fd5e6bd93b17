package com.lib;

// Options of an ExpressionSimplifier; its one field of this type is only declared.
public final class EngineOptions {
}

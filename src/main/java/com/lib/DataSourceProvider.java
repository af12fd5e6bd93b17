/*
 * Declares a single accessor through which implementers supply a CalculatorEngine.
 */
package com.lib;

public interface DataSourceProvider {
    CalculatorEngine getSource();
}

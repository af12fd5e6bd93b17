package com.lib;

public interface DataSourceProvider {
    AppContext getSource();
}

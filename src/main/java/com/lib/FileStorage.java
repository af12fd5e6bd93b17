/*
 * Declares access to one input and one output file stream plus named resource bundles;
 * implementations decide their sources.
 */
package com.lib;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ResourceBundle;

public interface FileStorage {
    FileInputStream openInput() throws IOException;
    FileOutputStream openOutput() throws IOException;
    ResourceBundle getBundle(String name);
}

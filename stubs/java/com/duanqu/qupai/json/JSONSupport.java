// Stand-in for the video SDK's JSONSupport (not served): the engine's JSON reader and writer, as
// the project's code and the stand-in engine use it.
package com.duanqu.qupai.json;

import java.io.File;
import java.io.IOException;

public interface JSONSupport {

    <T> T readValue(File file, Class<T> type) throws IOException;

    <T> T readValue(String json, Class<T> type) throws IOException;

    String writeValueAsString(Object value) throws IOException;

    void writeValue(File file, Object value) throws IOException;
}

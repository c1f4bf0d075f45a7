// Stand-in for the video SDK's JSONSupportImpl (not served): JSONSupport over Gson (served).
package com.duanqu.qupai.jackson;

import com.duanqu.qupai.json.JSONSupport;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class JSONSupportImpl implements JSONSupport {

    private final Gson gson = new Gson();

    @Override
    public <T> T readValue(File file, Class<T> type) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return gson.fromJson(reader, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        } finally {
            reader.close();
        }
    }

    @Override
    public <T> T readValue(String json, Class<T> type) throws IOException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IOException(e);
        }
    }

    @Override
    public String writeValueAsString(Object value) throws IOException {
        return gson.toJson(value);
    }

    @Override
    public void writeValue(File file, Object value) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            gson.toJson(value, writer);
        } finally {
            writer.close();
        }
    }
}

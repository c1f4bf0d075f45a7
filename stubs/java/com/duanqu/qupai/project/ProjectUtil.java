// Stand-in for the video SDK's ProjectUtil (not served): reads and writes project files. A project
// lives in its own folder of the workspace, in the file project.json.
package com.duanqu.qupai.project;

import android.util.Log;

import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.io.IOException;

public class ProjectUtil {

    public static final String PROJECT_FILE_NAME = "project.json";

    /** The project in file, or null when it cannot be read. */
    public static Project readProject(File file, JSONSupport json) {
        try {
            return json.readValue(file, Project.class);
        } catch (IOException e) {
            Log.e("ProjectUtil", "cannot read project " + file, e);
            return null;
        }
    }

    public static void writeProject(Project project, File file, JSONSupport json) throws IOException {
        json.writeValue(file, project);
    }

    /** A new, empty project folder in the workspace; returns its project file. */
    public static File newProjectFile(File workspace) {
        File dir = new File(workspace, "project_" + System.currentTimeMillis());
        int n = 1;
        while (dir.exists()) {
            dir = new File(workspace, "project_" + System.currentTimeMillis() + "_" + n++);
        }
        dir.mkdirs();
        return new File(dir, PROJECT_FILE_NAME);
    }
}

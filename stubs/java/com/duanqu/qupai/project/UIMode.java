// Stand-in for the video SDK's UIMode (not served): the screen a project is saved from.
package com.duanqu.qupai.project;

public enum UIMode {
    RECORDER,
    EDITOR
}

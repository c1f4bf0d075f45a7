/*
 * Round-trips theme rows through ThemeDao against a fresh Robolectric database. The test inserts
 * two themes built by theme(), reads one back field by field, updates its status and progress,
 * then lists unfinished themes and deletes one row by id. theme() derives each field from the id,
 * so a value read back shows which column and which row it came from.
 */
package com.mx.zendezo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mx.zendezo.entity.BaseEntity;
import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;
import com.mx.zendezo.entity.ThemeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class ThemeDaoTest {

    @Test
    public void themeIsInsertedReadBackUpdatedAndDeleted() {
        ThemeDao dao = ThemeDao.getInstance(RuntimeEnvironment.getApplication());
        dao.insertTheme(theme("t1", FileState.STATUS_DOWNLOAD_PROGRESS, "100"));
        dao.insertTheme(theme("t2", FileState.STATUS_DOWNLOAD_PAUSE, "200"));

        ThemeEntity read = dao.getTheme("t1");
        // theme() never sets a cate id, yet the id comes back here, read from the same stored id.
        assertEquals("t1", read.getThemeCateId());
        assertEquals("t1.name", read.getFileName());
        assertEquals("/f/t1.zip", read.getFilePath());
        assertEquals("/t/t1.tmp", read.getTempPath());
        assertEquals("http://themes.test/t1.zip", read.getDownloadUrl());
        assertEquals(ModuleType.MODULE_THEME, read.getModuleType());
        assertEquals(FileState.STATUS_DOWNLOAD_PROGRESS, read.getFileStatus());
        // These are the 300 of 1000 bytes that theme() sets.
        assertEquals(300L, read.getProgressSize());
        assertEquals(1000L, read.getTotalSize());
        assertTrue(read.isOpenFile());
        assertEquals("pkg.t1", read.getPackageName());
        assertEquals("author", read.getAuthor());
        assertEquals("100", read.getCreateTime());
        assertEquals("4.5", read.getGrade());
        assertEquals("thumb1", read.getThumbUrl1());
        assertEquals("thumb2", read.getThumbUrl2());
        assertEquals("preview1", read.getPreview1());
        assertEquals("preview2", read.getPreview2());
        assertEquals("preview3", read.getPreview3());

        // A new entity with the same id stands for the stored one. The update calls write onto the
        // row that id matches.
        ThemeEntity done = theme("t1", FileState.STATUS_DOWNLOAD_SUCCESS, "100");
        done.setProgressSize(1000);
        dao.updateStatus(done);
        dao.updateProgress(done);
        assertEquals(FileState.STATUS_DOWNLOAD_SUCCESS, dao.getTheme("t1").getFileStatus());
        assertEquals(1000L, dao.getTheme("t1").getProgressSize());
        // The total size comes back as a string, not as a number.
        assertEquals("1000", dao.getTotalSize("t1"));

        // Only the paused theme is still unfinished.
        ArrayList<BaseEntity> unfinished = dao.getUnfinishedThemes();
        // t1 is now STATUS_DOWNLOAD_SUCCESS and drops out of the list, while t2 stays
        // STATUS_DOWNLOAD_PAUSE and is listed.
        assertEquals(1, unfinished.size());
        assertEquals("t2", unfinished.get(0).getId());
        assertEquals("STATUS_DOWNLOAD_PAUSE", unfinished.get(0).getStatus());

        // a stopped or failed download's row goes by its id (DownloadService.releaseTask)
        dao.deleteTheme(read.getId());
        // A missing id gives null, not an exception, and the other row is left untouched.
        assertNull(dao.getTheme("t1"));
        assertEquals("t2", dao.getTheme("t2").getId());
    }

    /**
     * Only createTime varies from the caller ("100" or "200"); every other field follows from the
     * id.
     */
    private static ThemeEntity theme(String id, FileState state, String createTime) {
        ThemeEntity theme = new ThemeEntity();
        theme.setId(id);
        theme.setFileName(id + ".name");
        theme.setFilePath("/f/" + id + ".zip");
        theme.setTempPath("/t/" + id + ".tmp");
        theme.setFilePathFolder("/f/");
        theme.setTempPathFolder("/t/");
        theme.setFileType(".zip");
        theme.setModuleType(ModuleType.MODULE_THEME);
        theme.setDownloadUrl("http://themes.test/" + id + ".zip");
        theme.setFileStatus(state);
        theme.setOpenFile(true);
        theme.setProgressSize(300);
        theme.setTotalSize(1000);
        theme.setPackageName("pkg." + id);
        theme.setAuthor("author");
        theme.setCreateTime(createTime);
        theme.setGrade("4.5");
        theme.setThumbUrl1("thumb1");
        theme.setThumbUrl2("thumb2");
        theme.setPreview1("preview1");
        theme.setPreview2("preview2");
        theme.setPreview3("preview3");
        return theme;
    }
}

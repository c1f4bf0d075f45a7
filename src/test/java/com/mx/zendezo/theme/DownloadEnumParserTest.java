/*
 * Checks that DownloadEnumParser turns the stored name of every FileState and ModuleType back into
 * the same constant. It also checks that null, empty, unknown or differently spelled text gives
 * null instead of throwing.
 */
package com.mx.zendezo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mx.zendezo.entity.FileState;
import com.mx.zendezo.entity.ModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;

import aimoxiu.theme.zg.AppTestRunner;

@RunWith(AppTestRunner.class)
public class DownloadEnumParserTest {

    @Test
    public void storedNamesParseBackAndOtherTextGivesNull() {
        DownloadEnumParser parser = new DownloadEnumParser();
        for (FileState state : FileState.values()) {
            // This loops over values(), so a constant added later is covered without changing the
            // test.
            assertEquals(state, parser.toFileState(state.toString()));
        }
        for (ModuleType type : ModuleType.values()) {
            assertEquals(type, parser.toModuleType(type.toString()));
        }
        assertNull(parser.toFileState(null));
        assertNull(parser.toFileState(""));
        assertNull(parser.toFileState("status_download_fail"));
        assertNull(parser.toModuleType("MODULE_VIDEO"));
    }
}

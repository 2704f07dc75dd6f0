/*
 * Parses small XML configs with ConfigLoader.parse and checks which blocks survive and how
 * DataBlocks format, decode and parse register words. The first test pairs a dropped block with
 * the two date encodings; the second covers an unsigned hex pair and a BCD range rule.
 */
package com.calmeto.powerstorage.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Test
    public void badBlockIsSkippedAndDateTypesShowTheDate() {
        String xml = "<config modbusid=\"1\">"
                + "<modbusblock id=\"bad\" startaddr=\"0\" endaddr=\"9\" rfunc=\"4\" wfunc=\"5\" oncereadmaxaddrcount=\"10\"/>"
                + "<modbusblock id=\"ok\" startaddr=\"0\" endaddr=\"9\" rfunc=\"3\" wfunc=\"16\" oncereadmaxaddrcount=\"10\"/>"
                + "<paramconfig rfunc=\"03\">"
                + "<param id=\"d\" type=\"date\" startaddr=\"0\" nameresname=\"x\"/>"
                + "<param id=\"w\" type=\"worddate\" startaddr=\"3\" nameresname=\"x\"/>"
                + "</paramconfig></config>";
        ConfigLoader config = ConfigLoader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        // "bad" differs from "ok" in rfunc 4 and wfunc 5, and only "ok" is kept.
        assertEquals(1, config.getBlocks().size());
        ModbusBlock block = config.getBlocks().get(0);
        assertEquals("ok", block.getId());
        // Both params, at addresses 0 and 3, fall inside 0..9 and are listed under "ok".
        assertEquals(2, block.getParamIds().size());
        // "date": three registers Y, M, D
        short[] words = {2024, 6, 15, (short) (24 | 6 << 7 | 15 << 11)};
        // The fourth word packs 24 | 6<<7 | 15<<11 = 24 + 768 + 30720 = 31512, below 32768, so the
        // short cast keeps it positive.
        DataBlock date = config.getParams().get("d");
        assertEquals(3, date.getWordCount());
        // The second argument is the index of the first word to read, so "date" takes words 0..2
        // and "worddate" takes word 3.
        assertEquals("2024-06-15", date.formatValue(words, 0));
        // "worddate": year bits 0-6 count from 2000
        assertEquals("2024-06-15", config.getParams().get("w").formatValue(words, 3));
    }

    @Test
    public void longHexIsUnsignedAndBcdRangeRuleIsKept() {
        String xml = "<config modbusid=\"1\"><paramconfig rfunc=\"03\">"
                + "<param id=\"h\" type=\"longhex\" startaddr=\"0\" nameresname=\"x\"/>"
                + "<param id=\"m\" type=\"bytedecimal\" startaddr=\"2\" nameresname=\"x\" format=\"%s/%s\" display=\"BCD\">"
                + "<validtion><rule type=\"bytebcdrangevalue\" from=\"0130\" to=\"0231\" relate=\"false\"/></validtion></param>"
                + "</paramconfig></config>";
        // "h" spans two words from 0; "m" is a single word at 2.
        ConfigLoader config = ConfigLoader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));

        DataBlock hex = config.getParams().get("h");
        short[] words = {(short) 0x8000, 1};
        // Each word is written as four hex digits, high word first: 8000 then 0001.
        assertEquals("80000001", hex.formatValue(words, 0));
        // 0x80000001 read unsigned is 2147483649; read as a signed int it would be -2147483647.
        assertEquals(2147483649.0, hex.decodeValue(words, 0), 0);
        // nine hex digits do not fit in two words
        assertNull(hex.parseValue("123456789"));
        // halves 01..02 and 30..31
        DataBlock monthDay = config.getParams().get("m");
        // "0231" splits into 02 and 31, both inside their ranges.
        assertNotNull(monthDay.parseValue("0231"));
        // Both halves of "0340" fall outside: 03 is above 02 and 40 is above 31.
        assertNull(monthDay.parseValue("0340"));
    }
}

/*
 * Holds one poem page for display: its ids, name, author, lines of text, pinyin entries,
 * highlighted lines, JieJu entries, four text parts, sound path, voice-over and the number of the
 * next page. PinYin and JieJu are non-static inner classes, so they can only be created through a
 * PoemItem instance. nextPage is the only boxed number, so it alone can be null as well as 0.
 */
package com.miletro.poetry.entity;

import java.util.List;

/**
 * One poem with its pinyin, notes and recordings. colorRow lists the highlighted line indices as
 * text; nextPage is the page that follows this one, or 0 after the last.
 */
public class PoemItem {
    /**
     * themeId and poetryId are ints, so an unset id reads as 0 rather than null.
     */
    private int themeId;
    private int poetryId;
    private String name;
    private String author;
    private List<String> content;
    /**
     * Each PinYin entry pairs a pinyin string with a word. Nothing here ties the length of this
     * list to the length of content.
     */
    private List<PinYin> pinyin;
    /**
     * colorRow entries are strings, so each one must be parsed before it is used as a number, for
     * example Integer.parseInt("2") gives 2.
     */
    private List<String> colorRow;
    private List<JieJu> jieju;
    private String part1;
    private String part2;
    private String part3;
    private String part4;
    /**
     * sound_path keeps its underscore in the accessor names getSound_path and setSound_path, the
     * same spelling that PoemRecordResult.PoemRecord uses.
     */
    private String sound_path;
    private String voiceOver;
    /**
     * nextPage is 0 after the last page and null when it was never set. Unboxing a null value, as
     * in int n = item.getNextPage(), throws a NullPointerException.
     */
    private Integer nextPage;

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getPoetryId() {
        return poetryId;
    }

    public void setPoetryId(int poetryId) {
        this.poetryId = poetryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public List<PinYin> getPinyin() {
        return pinyin;
    }

    public void setPinyin(List<PinYin> pinyin) {
        this.pinyin = pinyin;
    }

    public List<String> getColorRow() {
        return colorRow;
    }

    public void setColorRow(List<String> colorRow) {
        this.colorRow = colorRow;
    }

    public List<JieJu> getJieju() {
        return jieju;
    }

    public void setJieju(List<JieJu> jieju) {
        this.jieju = jieju;
    }

    public String getPart1() {
        return part1;
    }

    public void setPart1(String part1) {
        this.part1 = part1;
    }

    public String getPart2() {
        return part2;
    }

    public void setPart2(String part2) {
        this.part2 = part2;
    }

    public String getPart3() {
        return part3;
    }

    public void setPart3(String part3) {
        this.part3 = part3;
    }

    public String getPart4() {
        return part4;
    }

    public void setPart4(String part4) {
        this.part4 = part4;
    }

    public String getSound_path() {
        return sound_path;
    }

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public String getVoiceOver() {
        return voiceOver;
    }

    public void setVoiceOver(String voiceOver) {
        this.voiceOver = voiceOver;
    }

    public Integer getNextPage() {
        return nextPage;
    }

    public void setNextPage(Integer nextPage) {
        this.nextPage = nextPage;
    }

    /**
     * PinYin is a non-static inner class: outside PoemItem it is made as item.new PinYin(), and
     * each instance keeps a reference to its enclosing PoemItem.
     */
    public class PinYin {
        private String pinyin;
        private String word;

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getWord() {
            return word;
        }

        public void setWord(String word) {
            this.word = word;
        }
    }

    /**
     * JieJu is also a non-static inner class. Its three text fields are plain strings stored as
     * given.
     */
    public class JieJu {
        private String zhushi;
        private String pingju;
        private String shangxi;

        public String getZhushi() {
            return zhushi;
        }

        public void setZhushi(String zhushi) {
            this.zhushi = zhushi;
        }

        public String getPingju() {
            return pingju;
        }

        public void setPingju(String pingju) {
            this.pingju = pingju;
        }

        public String getShangxi() {
            return shangxi;
        }

        public void setShangxi(String shangxi) {
            this.shangxi = shangxi;
        }
    }
}

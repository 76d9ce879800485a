/*
 * Holds the fixed names the wrapper writes into its XML. Enums built with a string give each
 * constant its written name through xmlName(), which can differ from the constant's own name.
 * EnvelopePerm instead returns name(), and the other enums carry nothing but their constants.
 * PatternType and PageSize also carry sizes in millimetres.
 */
package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.model.Pair;

/**
 * Names used by MainXML and the models. xmlName() is the element or attribute name written for a
 * constant; for metadata it matches the MetaRoot binding.
 */
public final class Const {

    /**
     * No instances; the class only holds the nested enums.
     */
    private Const() {
    }

    public enum Meta {
        DOC_ID("DocID"), TITLE("Title"), AUTHOR("Author"), SUBJECT("Subject"), ABSTRACT("Abstract"),
        MOD_DATE("ModDate"), DOC_USAGE("DocUsage"), KEYWORDS("Keywords"), KEYWORD("Keyword"),
        CUSTOM_DATAS("CustomDatas"), CUSTOM_DATA("CustomData"), EXTEND_FILE("ExtendFile");

        private final String xmlName;

        Meta(String xmlName) {
            this.xmlName = xmlName;
        }

        public String xmlName() {
            return xmlName;
        }
    }

    /**
     * The written names are stored, not derived from the constant: PRINT_COPIES writes Copies,
     * VALID_START writes StartDate and VALID_END writes EndDate.
     */
    public enum Perm {
        PRINT("Print"), PRINT_COPIES("Copies"), ANNOT("Annot"), ASSEM("Assem"), SIGNATURE("Signature"),
        WATERMARK("Watermark"), COPY("Copy"), SAVE_AS("SaveAs"), EXPORT("Export"),
        VALID_START("StartDate"), VALID_END("EndDate");

        private final String xmlName;

        Perm(String xmlName) {
            this.xmlName = xmlName;
        }

        public String xmlName() {
            return xmlName;
        }
    }

    /**
     * The names are listed rather than computed: HIDE_WINDOW_UI writes HideWindowUI, which no
     * plain case conversion of the constant produces.
     */
    public enum View {
        PAGE_MODE("PageMode"), PAGE_LAYOUT("PageLayout"), TAB_DISPLAY("TabDisplay"), HIDE_TOOLBAR("HideToolbar"),
        HIDE_MENUBAR("HideMenubar"), HIDE_WINDOW_UI("HideWindowUI"), ZOOM_MODE("ZoomMode"), ZOOM("Zoom");

        private final String xmlName;

        View(String xmlName) {
            this.xmlName = xmlName;
        }

        public String xmlName() {
            return xmlName;
        }
    }

    public enum SignatureExtendKey {
        Reason, Location, Contact
    }

    public enum XAlign {
        Absolute, Left, Center, Right
    }

    public enum YAlign {
        Absolute, Top, Middle, Bottom
    }

    public enum EnvelopeType {
        Pin, Cert
    }

    public enum EnvelopePerm {
        Print, Copy, Edit, Annot, Export, Signature;

        /**
         * Returns the constant's own name, so renaming a constant changes the text written for it.
         */
        public String xmlName() {
            return name();
        }
    }

    /**
     * Only two fields, each with its own stored name.
     */
    public enum EnvelopeMeta {
        TITLE("Title"), AUTHOR("Author");

        private final String xmlName;

        EnvelopeMeta(String xmlName) {
            this.xmlName = xmlName;
        }

        public String xmlName() {
            return xmlName;
        }
    }

    /**
     * SIGNATURE and DIGITAL_SIGNATURE are separate modes with separate written names.
     */
    public enum SealMode {
        SEAL("Seal"), SEAL_MARK("SealMark"), HANDWRITING("Handwriting"), DIGITAL_SIGNATURE("DigitalSignature"),
        SIGNATURE("Signature");

        private final String xmlName;

        SealMode(String xmlName) {
            this.xmlName = xmlName;
        }

        public String xmlName() {
            return xmlName;
        }
    }

    /**
     * value() is the pattern's width and height in mm, or null when it has no size of its own.
     */
    public enum PatternType {
        /**
         * SEAL is 42 by 42 mm. FULL_PAGE passes no arguments, which arrives as an empty varargs
         * array.
         */
        SEAL(42f, 42f), FULL_PAGE();

        private final float[] value;

        PatternType(float... value) {
            // The empty array is turned into null, so callers test for null rather than length.
            // value() hands out this same array to every caller.
            this.value = value.length == 0 ? null : value;
        }

        public float[] value() {
            return value;
        }
    }

    /**
     * getSize() is width and height in mm; ADAPTIVE has none.
     */
    public enum PageSize {
        /**
         * Each pair is width then height in portrait, e.g. A4 gives 210 by 297. ADAPTIVE's null
         * means no fixed size.
         */
        ADAPTIVE(null), A3(new Pair<>(297, 420)), A4(new Pair<>(210, 297)), A5(new Pair<>(148, 210)),
        B5(new Pair<>(176, 250));

        private final Pair<Integer, Integer> size;

        PageSize(Pair<Integer, Integer> size) {
            this.size = size;
        }

        public Pair<Integer, Integer> getSize() {
            return size;
        }
    }

    public enum WebMargin {
        TopMargin, BottomMargin, LeftMargin, RightMargin, FirstTop
    }

    public enum Opinion {
        YES, NO
    }

    public enum PaperMargin {
        DEFAULTMARGIN, NOMARGIN, MINIMUMMARGIN, CUSTOMMARGIN
    }
}

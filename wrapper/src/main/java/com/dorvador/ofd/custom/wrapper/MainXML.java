/*
 * Builds an XML instruction document in memory with dom4j, rooted at FileRoot, plus a separate
 * MetaRoot metadata document that is created on first use. Public methods add content components,
 * attachments, permissions, view preferences, watermarks, signatures, seals, envelopes, page
 * operations and masking rules. Each goes under its own section element, which findOrNew creates
 * once and later calls reuse. Subclasses fix the resource type T by supplying preset, which turns
 * a T into the text stored in FileLoc, Template, CertLoc and similar nodes. They also supply init,
 * whose result each chaining method returns. writeXML serializes either document to a stream.
 */
package com.dorvador.ofd.custom.wrapper;

import com.dorvador.ofd.custom.wrapper.model.MarkPosition;
import com.dorvador.ofd.custom.wrapper.model.Pair;
import com.dorvador.ofd.custom.wrapper.model.SafeMaskInfo;
import com.dorvador.ofd.custom.wrapper.model.SealInfo;
import com.dorvador.ofd.custom.wrapper.model.SignInfo;
import com.dorvador.ofd.custom.wrapper.model.TextInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public abstract class MainXML<E extends MainXML, T> implements Closeable {
    private static final String BOOL_TRUE = "true", BOOL_FALSE = "false";
    protected final Document main;
    protected final Element root;
    /**
     * Separate MetaRoot document, null until the first metadata call with a non-null key and
     * value; it is kept as its own document rather than placed under root.
     */
    protected Document metadata;
    /**
     * Next component ID. Both data overloads and file post-increment it, so IDs run 0, 1, 2 in
     * call order across all three methods.
     */
    protected int index;
    /**
     * Builder handle from init(), returned by each method that returns E.
     */
    private final E e;

    private boolean merge = true;

    protected MainXML() {
        main = DocumentHelper.createDocument();
        main.setXMLEncoding("UTF-8");
        root = DocumentHelper.createElement("FileRoot");
        main.setRootElement(root);
        // init() runs inside this constructor, before any subclass field initializer or
        // constructor body, so its result must not depend on subclass state.
        e = init();
    }

    protected abstract E init();

    /**
     * Returns the first child of parent with the given name, creating it when absent, so repeated
     * calls share one section element such as DocBody or Operate; a null parent or name yields
     * null.
     */
    protected Element findOrNew(Element parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        Element e = parent.element(name);
        if (e == null) {
            e = parent.addElement(name);
        }
        return e;
    }

    /**
     * Pretty-prints doc as UTF-8 and flushes, leaving os open for the caller to close.
     */
    protected void writeXML(Document doc, OutputStream os) throws IOException {
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        format.setIndent(true);
        XMLWriter xw = new XMLWriter(os, format);
        xw.write(doc);
        xw.flush();
    }

    /**
     * Converts a resource of type T into the location text written into the XML; every T-accepting
     * method routes its resource through here.
     */
    protected abstract String preset(T in);

    /**
     * Appends a Component with a Data child under the shared DocBody and returns its ID. Pairs are
     * written after Title, and dom4j replaces an attribute of the same name, so a pair named Title
     * overrides the title argument; a pair with a null value removes that attribute. Info_HasNext
     * is skipped for null or empty hasNext.
     */
    public String data(T tpl, T fileLoc, String title, String hasNext, Pair<String, String>... ps) {
        Element component = findOrNew(root, "DocBody").addElement("Component");
        String id = String.valueOf(index++);
        component.addAttribute("ID", id);

        Element data = component.addElement("Data");
        if (hasNext != null && hasNext.length() > 0) {
            data.addAttribute("Info_HasNext", hasNext);
        }
        if (title != null) data.addAttribute("Title", title);
        if (ps != null) {
            for (Pair<String, String> p : ps) {
                data.addAttribute(p.key(), p.value());
            }
        }
        if (tpl != null) {
            data.addElement("Template").setText(preset(tpl));
        }
        if (fileLoc != null) {
            data.addElement("FileLoc").setText(preset(fileLoc));
        }

        return id;
    }

    /**
     * @param data          组件数据文件
     * @param tplName       组件登记名名称
     * @param hasNext       是否还有下一个组件
     * @param relationNames 数据资源关联的其他文件
     * @return 当前组件的id
     */
    public String data(T data, String tplName, String hasNext, String[] relationNames) {
        Element component = findOrNew(root, "DocBody").addElement("Component");
        String id = String.valueOf(index++);
        component.addAttribute("ID", id);
        Element ed = component.addElement("Data");
        if (hasNext != null && hasNext.length() > 0) {
            ed.addAttribute("Info_HasNext", hasNext);
        }
        StringBuilder name = new StringBuilder(tplName);
        if (relationNames != null) {
            for (String rel : relationNames) {
                name.append(";").append(rel);
            }
        }
        ed.addElement("Template").setText("Template://" + name);
        // Unlike the other overload, FileLoc is always written here, and data goes to preset
        // without a null check.
        ed.addElement("FileLoc").setText(preset(data));
        return id;
    }

    /**
     * Appends a Component with a File child and returns its ID from the same counter as data.
     * FileLoc is always present but left empty when in is null; DecodeProvider, with an optional
     * CDATA Parameter, appears only when decryptName is given.
     */
    public String file(T in, String title, String format, String decryptName, String decryptParameter, Pair<String, String>... ps) {
        Element component = findOrNew(root, "DocBody").addElement("Component");
        String id = String.valueOf(index++);
        component.addAttribute("ID", id);
        Element file = component.addElement("File");
        if (title != null) {
            file.addAttribute("Title", title);
        }
        if (format != null) {
            file.addAttribute("Format", format);
        }
        if (ps != null) {
            for (Pair<String, String> p : ps) {
                file.addAttribute(p.key(), p.value());
            }
        }
        Element fileLoc = file.addElement("FileLoc");
        if (in != null) fileLoc.setText(preset(in));

        if (decryptName != null) {
            Element dp = file.addElement("DecodeProvider");
            dp.addAttribute("Name", decryptName);
            if (decryptParameter != null) dp.addElement("Parameter").addCDATA(decryptParameter);
        }
        return id;
    }

    /**
     * Shorthand for a file component with no DecodeProvider.
     */
    public String file(T in, String title, String format, Pair<String, String>... ps) {
        return file(in, title, format, null, null, ps);
    }

    /**
     * Writes Merge as true or false on the shared DocBody; a later call replaces the earlier
     * value.
     */
    public E setMerge(boolean merge) {
        findOrNew(root, "DocBody").addAttribute("Merge", merge + "");
        return e;
    }

    /**
     * Writes one metadata entry into the MetaRoot document, creating it lazily; a null key or
     * value is ignored. Plural keys split comma lists and re-enter for each item. Keyword and
     * custom-data entries append, while the other keys set the text of a single child named by
     * xmlName(), so a second call for the same key overwrites the first.
     */
    public E metadata(Const.Meta key, Object value) {
        if (key == null || value == null) return e;
        if (metadata == null) {
            metadata = DocumentHelper.createDocument(DocumentHelper.createElement("MetaRoot"));
        }
        Element md = metadata.getRootElement();
        switch (key) {
            case KEYWORDS:
                // Items are trimmed, so a, b yields Keyword entries a and b; the cast requires a
                // String value.
                for (String v : ((String) value).split(",")) metadata(Const.Meta.KEYWORD, v.trim());
                break;
            case KEYWORD:
                Element kse = findOrNew(md, Const.Meta.KEYWORDS.xmlName());
                kse.addElement(Const.Meta.KEYWORD.xmlName()).setText((String) value);
                break;
            case CUSTOM_DATAS:
                // Items are not trimmed here, so spaces around a pair stay in its name or value.
                for (String v : ((String) value).split(",")) metadata(Const.Meta.CUSTOM_DATA, v);
                break;
            case CUSTOM_DATA:
                // A String[] value supplies name and value directly; a String is split at '='. A
                // String with nothing after '=', such as k=, splits into one part and is dropped
                // by the length check.
                String[] kv;
                if (value instanceof String[]) kv = (String[]) value;
                else kv = ((String) value).split("=");
                if (kv.length >= 2) {
                    Element cde = findOrNew(md, Const.Meta.CUSTOM_DATAS.xmlName());
                    String s;
                    if (value instanceof String[]) {
                        s = kv[1];
                    } else {
                        String v = (String) value;
                        // The stored value is everything after the first '=', so k=a=b gives Name
                        // k with text a=b rather than only the second split part.
                        s = v.substring(v.indexOf("=") + 1);
                    }
                    cde.addElement(Const.Meta.CUSTOM_DATA.xmlName()).addAttribute("Name", kv[0]).setText(s);
                }
                break;
            case MOD_DATE:
                // Utils.toDate converts the value, and only the calendar day is kept, in
                // yyyy-MM-dd form.
                findOrNew(md, key.xmlName()).setText(new SimpleDateFormat("yyyy-MM-dd").format(Utils.toDate(value)));
                break;
            case EXTEND_FILE:
                // A value already of type T is stored via preset. Streams and files are wrapped by
                // PackEntry.wrap and passed back through this case, and any other value type
                // writes nothing.
                if (isT(value)) {
                    findOrNew(md, key.xmlName()).setText(preset((T) value));
                } else if (value instanceof InputStream) {
                    metadata(key, PackEntry.wrap((InputStream) value));
                } else if (value instanceof File) {
                    metadata(key, PackEntry.wrap((File) value));
                }
                break;
            default:
                // Other keys expect a String; any other value type fails the cast with
                // ClassCastException.
                findOrNew(md, key.xmlName()).setText((String) value);
                break;
        }
        return e;
    }

    /**
     * Sets one permission under the shared Permissions element, which is created even when name
     * matches no case below. Flags go on their own element as Value, export rights share one
     * Export element as attributes, and validity bounds share ValidPeriod. Setting the same name
     * again replaces the earlier attribute.
     */
    public E permission(Const.Perm name, Object value) {
        Element ep = findOrNew(root, "Permissions");
        switch (name) {
            case PRINT_COPIES:
                // Copies lands on the same Print element that the PRINT case fills, so a print
                // flag and a copy count combine there.
                findOrNew(ep, Const.Perm.PRINT.xmlName()).addAttribute("Copies", String.valueOf(Utils.toInteger(value)));
                break;
            case PRINT:
            case ANNOT:
            case ASSEM:
            case SIGNATURE:
            case WATERMARK:
                findOrNew(ep, name.xmlName()).addAttribute("Value", String.valueOf(Utils.toBoolean(value)));
                break;
            case COPY:
            case SAVE_AS:
            case EXPORT:
                findOrNew(ep, "Export").addAttribute(name.xmlName(), String.valueOf(Utils.toBoolean(value)));
                break;
            case VALID_START:
            case VALID_END:
                // The bound is written with String.valueOf on the converted value, not in the
                // yyyy-MM-dd form used for MOD_DATE.
                findOrNew(ep, "ValidPeriod").addAttribute(name.xmlName(), String.valueOf(Utils.toDate(value)));
                break;
        }
        return e;
    }

    /**
     * Stores value.toString() as the text of a VPreferences child named by xmlName(). Null
     * arguments are ignored, and a repeated name overwrites the earlier text.
     */
    public E view(Const.View name, Object value) {
        if (name == null || value == null) return e;
        Element vp = findOrNew(root, "VPreferences");
        findOrNew(vp, name.xmlName()).setText(value.toString());
        return e;
    }


    public E attach(String title, String type, T in, boolean visible) {
        // Both public overloads pass fileSize -1 and emptyFile false, so they always write a
        // FileLoc and never the size attributes.
        return attach(title, type, -1, false, preset(in), visible);
    }

    public E attach(String title, String type, final URI in, boolean visible) {
        return attach(title, type, -1, false, in.toString(), visible);
    }

    /**
     * Adds an Attach under the shared Attachs element, using type for both LogicType and Format.
     * Visible is written only when false. With emptyFile set, EmptyFile and FileSize take the
     * place of FileLoc and in is ignored.
     */
    protected E attach(String title, String type, long fileSize, boolean emptyFile, String in, boolean visible) {
        Element as = findOrNew(root, "Attachs");
        Element attach = as.addElement("Attach");
        attach.addAttribute("AttachTitle", title);
        attach.addAttribute("LogicType", type);
        attach.addAttribute("Format", type);
        if (!visible) {
            attach.addAttribute("Visible", visible + "");
        }
        if (emptyFile) {
            attach.addAttribute("EmptyFile", String.valueOf(emptyFile));
            attach.addAttribute("FileSize", String.valueOf(fileSize));
        } else {
            attach.addElement("FileLoc").setText(in);
        }
        return e;
    }

    //自定义标签
    public E customTag(String tagRoot, String prefix, String href, String version, Pair<String, String>... otherRootAttrs) {
        // All calls share one CustomTag element, so each call appends another TagRoot, Version and
        // NameSpace to it, and extra root attributes of the same name replace earlier ones.
        // NameSpace is always added, with Prefix taken as given.
        Element ct = findOrNew(root, "CustomTag");
        if (otherRootAttrs != null) {
            for (Pair<String, String> attr : otherRootAttrs) ct.addAttribute(attr.key(), attr.value());
        }
        if (tagRoot != null) ct.addElement("TagRoot").setText(tagRoot);
        if (version != null) ct.addElement("Version").setText(version);
        Element ns = ct.addElement("NameSpace");
        ns.addAttribute("Prefix", prefix);
        if (href != null) ns.addAttribute("Href", href);
        return e;
    }

    /**
     * Appends a new parentName element under the shared Security element and returns the Provider
     * inside it; callers reach the parentName element through getParent().
     */
    protected Element newProvider(String parentName) {
        Element es = findOrNew(root, "Security");
        Element ep = es.addElement(parentName);
        return ep.addElement("Provider");
    }

    /**
     * Like newProvider, but returns the parentName element itself and leaves the Provider child to
     * the caller.
     */
    protected Element newSignature(String parentName) {
        Element es = findOrNew(root, "Security");
        return es.addElement(parentName);
    }

    /**
     * @param provider 签章服务名称
     * @param lockSign 签章后是否一同锁定文档
     * @deprecated
     */
    @Deprecated
    public E signature(String provider, boolean lockSign) {
        // Here LockSign is set on the Provider element, whereas the newer overload puts it on
        // Signature; the External child names the service.
        Element external = newProvider("Signature").addAttribute("LockSign", lockSign + "").addElement("External");
        external.addAttribute("Name", provider);
        return e;
    }

    /**
     * Builds Signature with LockSign and a Provider naming the service. It optionally adds
     * SignInfo with certificate ID, password, Extend entries keyed by the enum constant name, and
     * a Watermark. When both text and image are set, the text mark is used.
     */
    public E signature(String provider, boolean lockSign, SignInfo<T> signInfo) {
        Element signature = newSignature("Signature").addAttribute("LockSign",lockSign+"");
        signature.addElement("Provider").addElement("External").addAttribute("Name", provider);
        if (signInfo != null) {
            Element signInfoElement = signature.addElement("SignInfo")
                    .addAttribute("CertID", signInfo.getCertID())
                    .addAttribute("Password", signInfo.getPassword());
            // getExtend() must be non-null; each map entry becomes one Extend element.
            if (signInfo.getExtend().size()>0) {
                for (Map.Entry<Const.SignatureExtendKey, String> extendKeyStringEntry : signInfo.getExtend().entrySet()) {
                    Element extend = signInfoElement.addElement("Extend");
                    extend.addAttribute("Name",extendKeyStringEntry.getKey().name());
                    extend.setText(extendKeyStringEntry.getValue());
                }
            }
            if (signInfo.getTextInfo() != null || signInfo.getImage()!=null) {
                Element watermark = signInfoElement.addElement("Watermark");
                watermark.addAttribute("Printable", String.valueOf(signInfo.isPrintable()));
                watermark.addAttribute("Visible", String.valueOf(signInfo.isVisible()));
                if(signInfo.getTextInfo()!=null){
                    transferTextMark(watermark.addElement("TextMark"), signInfo.getTextInfo(), signInfo.getPosition());
                }else if(signInfo.getImage()!=null){
                    Element imageMark = watermark.addElement("ImageMark");
                    String type = signInfo.getType();
                    // The image text is preset(image) followed by a dot and the type when given,
                    // so a type of png appends .png. The position uses the image attribute names
                    // PosX and PosY.
                    imageMark.addText(preset(signInfo.getImage())+(type!=null?".".concat(type):""));
                    transferMarkPosition(imageMark, signInfo.getPosition(), true);
                }
            }
        }
        return e;
    }

    /**
     * Writes text and font attributes onto mark, then the position attributes. FontSize must be
     * positive, and the exception is thrown after the text and FontName are set, so the partly
     * filled element stays in the document. Opacity is written only in 1..100, and the position
     * types default to Absolute.
     */
    protected Element transferTextMark(Element mark, TextInfo text, MarkPosition pos) {
        mark.setText(text.getText());
        mark.addAttribute("FontName", text.getFontName());
        if (text.getFontSize() > 0) {
            mark.addAttribute("FontSize", String.valueOf(text.getFontSize()));
        } else {
            throw new IllegalArgumentException("FontSize Must be greater than 0 !");
        }
        mark.addAttribute("Color", text.getColor());
        mark.addAttribute("Rotate", String.valueOf(text.getRotate()));
        if (text.getOpacity() > 0 && text.getOpacity() <= 100) {
            mark.addAttribute("Opacity", text.getOpacity() + "");
        }
        if (text.isTile()) {
            mark.addAttribute("Tile", Boolean.TRUE + "");
        }
        // transferMarkPosition runs last and dom4j replaces same-named attributes. So a non-null
        // XPosType, YPosType, XStep, YStep, Rotate or Tile from pos overrides the value set here
        // from text.
        if (text.getXAlign() == null) {
            mark.addAttribute("XPosType", Const.XAlign.Absolute.toString());
        } else {
            mark.addAttribute("XPosType", text.getXAlign().toString());
        }
        if (text.getYAlign() == null) {
            mark.addAttribute("YPosType", Const.YAlign.Absolute.toString());
        } else {
            mark.addAttribute("YPosType", text.getYAlign().toString());
        }
        if (text.getxStep() > 0) {
            mark.addAttribute("XStep", String.valueOf(text.getxStep()));
        }
        if (text.getyStep() > 0) {
            mark.addAttribute("YStep", String.valueOf(text.getyStep()));
        }
        if (text.isRichText()) {
            mark.addAttribute("RichText", String.valueOf(text.isRichText()));
        }
        if (text.isBold()) {
            mark.addAttribute("Bold", "true");
        }
        if (text.isItalic()) {
            mark.addAttribute("Italic", "true");
        }
        if (text.getLineSpace() > 0) {
            mark.addAttribute("LineSpace", text.getLineSpace() + "");
        }

        if (text.getCharSpace() > 0) {
            mark.addAttribute("CharSpace", text.getCharSpace() + "");
        }

        transferMarkPosition(mark, pos, false);
        return mark;
    }

    /**
     * Appends a new Watermark under the shared Watermarks element for the caller to fill.
     */
    protected Element addMarker() {
        Element ws = findOrNew(root, "Watermarks");
        return ws.addElement("Watermark");
    }

    /**
     * pos must be non-null, since its target is read before any check. Opacity is written only
     * when positive. The position is applied before the image location text, with PosX and PosY
     * attribute names.
     */
    public E addImageMark(T image, MarkPosition pos, boolean printable, boolean visible, int opacity) {
        Element watermark = addMarker();
        watermark.addAttribute("Printable", String.valueOf(printable));
        watermark.addAttribute("Visible", String.valueOf(visible));
        Element imageMark = watermark.addElement("ImageMark");
        if (opacity > 0) imageMark.addAttribute("Opacity", String.valueOf(opacity));
        String target = pos.getTarget();
        if (target != null) {
            watermark.addAttribute("Target", target);
        }
        transferMarkPosition(imageMark, pos, true);
        imageMark.addText(preset(image));
        return e;
    }

    /**
     * Copies each non-null position value onto mark as an attribute and builds the Pages list. It
     * also adds Margin and AsPageObject parameters to the mark's parent. Does nothing when mark or
     * pos is null.
     */
    private void transferMarkPosition(Element mark, MarkPosition pos, boolean isImageMark) {
        if (mark == null || pos == null) {
            return;
        }

        // Image marks use PosX and PosY, text marks X and Y; the other names are shared.
        Pair[] pairs = new Pair[]{
                new Pair("XPosType", pos.getxAlign()),
                new Pair("YPosType", pos.getyAlign()),
                new Pair("XStep", pos.getxStep()),
                new Pair("YStep", pos.getyStep()),
                new Pair("Rotate", pos.getRotate()),
                new Pair("Tile", pos.isTile()),
                new Pair(isImageMark ? "PosX" : "X", pos.getX()),
                new Pair(isImageMark ? "PosY" : "Y", pos.getY()),
                new Pair("Height", pos.getHeight()),
                new Pair("Width", pos.getWidth()),
                new Pair("AsPageObject", pos.isAsPageObject())
        };

        String pages = null;
        // Pages combines a specific index, unless it equals INDEX_ALL, with the pages list: the
        // index text, a comma, then the list text from Utils.toString.
        if (pos.getIndex() != null && pos.getIndex() != MarkPosition.INDEX_ALL) {
            pages = Utils.toString(pos.getIndex());
        }
        if (pos.getPages() != null) {
            pages = pages == null ? Utils.toString(pos.getPages()) : pages + "," + Utils.toString(pos.getPages());
        }
        if (pages != null) mark.addAttribute("Pages", pages);

        for (Pair pair : pairs) {
            if (pair.value() != null) {
                mark.addAttribute((String) pair.key(), String.valueOf(pair.value()));
            }
        }

        if (pos.getMargin() != null) {
            // Parameters is shared on the parent Watermark, so the margin and page-object
            // parameters of one mark sit together. The margin array needs at least four entries;
            // floats print with a decimal, so {1,2,3,4} gives 1.0,2.0,3.0,4.0.
            Element parameter = findOrNew(mark.getParent(), "Parameters").addElement("Parameter");
            parameter.addAttribute("Name", "Margin");
            float[] margin = pos.getMargin();
            parameter.setText(margin[0] + "," + margin[1] + "," + margin[2] + "," + margin[3]);
        }

        // AsPageObject is written both as an attribute above and as this parameter.
        if(pos.isAsPageObject()){
            Element parameter = findOrNew(mark.getParent(), "Parameters").addElement("Parameter");
            parameter.addAttribute("Name", "AsPageObject");
            parameter.setText("true");
        }
    }

    /**
     * Adds a text watermark under Watermarks; flag, when given, becomes the Watermark's Name. pos
     * must be non-null because its target is read directly.
     */
    protected void addTextMark(TextInfo text, MarkPosition pos, boolean printable, boolean visible, String flag) {
        Element watermark = addMarker();
        watermark.addAttribute("Printable", String.valueOf(printable));
        watermark.addAttribute("Visible", String.valueOf(visible));
        if (flag != null) {
            watermark.addAttribute("Name", flag);
        }
        String target = pos.getTarget();
        if (target != null) {
            watermark.addAttribute("Target", target);
        }
        transferTextMark(watermark.addElement("TextMark"), text, pos);
    }

    /**
     * @param provider 签章服务名称
     */
    public E addTimeStamp(String provider) {
        // Builds the same Signature, Provider and External chain as the deprecated signature, and
        // marks the Signature element with TimeStamp=true.
        Element p = newProvider("Signature");
        p.getParent().addAttribute("TimeStamp",BOOL_TRUE);
        Element external = p.addElement("External");
        external.addAttribute("Name", provider);
        return e;
    }

    /**
     * @param provider  签章服务名称
     * @param oesClass  OESClassName
     * @param info      印章信息
     */
    public E seal(String provider, String oesClass, SealInfo info) {
        // Creates EleSeal with a Provider naming the service and OES class, then writes SealInfo
        // as a sibling of that Provider under EleSeal.
        Element ep = newProvider("EleSeal");
        Element external = ep.addElement("External");
        external.addAttribute("Name", provider);
        external.addAttribute("OESClassName", oesClass);
        transferSealInfo(info, ep.getParent());
        return e;
    }

    /**
     * Writes a SealInfo child of eSeal. When location entries are present, it writes only SealID
     * and one LocInfo per entry, then returns early, skipping position, credentials, Extend and
     * Type. The local e shadows the builder field.
     */
    protected void transferSealInfo(SealInfo info, Element eSeal) {
        Element e = eSeal.addElement("SealInfo");
        e.addAttribute("SealID", info.getSealID());
        if (info.getLocInfos() != null) {
            for (SealInfo.LocInfo sl : info.getLocInfos()) {
                Element li = e.addElement("LocInfo");
                li.addAttribute("X", String.valueOf(sl.getPosX()));
                li.addAttribute("Y", String.valueOf(sl.getPosY()));
                li.addAttribute("W", String.valueOf(sl.getWidth()));
                li.addAttribute("H", String.valueOf(sl.getHeight()));
                li.addAttribute("Index", String.valueOf(sl.getIndex()));
            }
            return;
        }
        e.addAttribute("PosX", String.valueOf(info.getX()));
        e.addAttribute("PosY", String.valueOf(info.getY()));
        e.addAttribute("SealWidth", String.valueOf(info.getWidth()));
        e.addAttribute("SealHeight", String.valueOf(info.getHeight()));
        if (info.getUserID() != null) e.addAttribute("UserID", info.getUserID());
        if (info.isPercentPos()) e.addAttribute("PercentPos", Boolean.TRUE.toString());
        if (info.getPassword() != null) e.addAttribute("Password", info.getPassword());
        // getExtend() must be non-null; entries become Extend elements named by enum constant.
        if(info.getExtend().size()>0){
            for (Map.Entry<Const.SignatureExtendKey, String> extendKeyStringEntry : info.getExtend().entrySet()) {
                Element extend = e.addElement("Extend");
                extend.addAttribute("Name",extendKeyStringEntry.getKey().name());
                extend.setText(extendKeyStringEntry.getValue());
            }
        }

        // A textual type takes precedence over the numeric one. StampAnnot elements are written
        // only when it matches NativeType.All, with boundaries as space-separated x y width
        // height.
        if (info.getTypeC() != null) {
            e.addAttribute("Type", info.getTypeC());
            if (info.getTypeC().equals(SealInfo.NativeType.All.toString()) && info.getStampAnnot() != null) {
                for (SealInfo.StampAnnot sa : info.getStampAnnot()) {
                    Element el = e.addElement("StampAnnot");
                    el.addAttribute("Type", sa.getType().toString());
                    el.addAttribute("Boundary", sa.getX() + " " + sa.getY() + " " + sa.getWidth() + " " + sa.getHeight());
                }
            }
        } else {
            // Numeric type codes: 0 gives First, -1 All, Integer.MAX_VALUE Last. Any other value,
            // e.g. 3, becomes Custom and writes PageIndex from getPageIndex(), not the type
            // itself.
            switch (info.getType()) {
                case 0:
                    e.addAttribute("Type", "First");
                    break;
                case -1:
                    e.addAttribute("Type", "All");
                    break;
                case Integer.MAX_VALUE:
                    e.addAttribute("Type", "Last");
                    break;
                default:
                    e.addAttribute("Type", "Custom");
                    e.addAttribute("PageIndex", String.valueOf(info.getPageIndex()));
                    break;
            }
        }
    }

    /**
     * @param type     密码类型
     * @param password 密码值
     * @param perms    权限集合
     * @param provider 压缩格式
     * @param meta     元数据
     */
    public E envelope(Const.EnvelopeType type, String password, Map<Const.EnvelopePerm, Boolean> perms, String provider, Pair<Const.EnvelopeMeta, Object>... meta) {
        // All calls share one Envelope element, so each call appends its own Meta, Permission,
        // Provider and Password children in that order. type must be non-null because toString()
        // is called on it; the password value is optional.
        Element env = findOrNew(root, "Envelope");
        transferEnvMeta(env, meta);
        transferEnvPerm(env, perms);

        if (provider != null) env.addElement("Provider").addAttribute("Name", provider);

        Element pwd = env.addElement("Password");
        pwd.addAttribute("Type", type.toString());
        if (password != null) pwd.addAttribute("Val", password);
        return e;
    }

    /**
     * Skipped for a null or empty map. Otherwise every EnvelopePerm first gets an element set to
     * false, keyed by its string form. The map's non-null values then set elements keyed by
     * xmlName(), so a default and an override meet in one element only where those two names
     * agree. A null map value leaves the default false.
     */
    protected void transferEnvPerm(Element env, Map<Const.EnvelopePerm, Boolean> perms) {
        if (perms == null || perms.isEmpty()) return;
        Element pm = env.addElement("Permission");
        for (Const.EnvelopePerm perm : Const.EnvelopePerm.values()) {
            this.findOrNew(pm, String.valueOf(perm)).setText(String.valueOf(false));
        }
        for (Map.Entry<Const.EnvelopePerm, Boolean> en : perms.entrySet()) {
            Boolean v = en.getValue();
            if (v == null) continue;
            this.findOrNew(pm, en.getKey().xmlName()).setText(String.valueOf(v));
        }
    }

    /**
     * Adds Meta with one attribute per pair, named by xmlName(). Pairs with null keys are skipped,
     * and String.valueOf writes a null value as the text null.
     */
    protected void transferEnvMeta(Element env, Pair<Const.EnvelopeMeta, Object>... meta) {
        if (meta == null || meta.length == 0) return;
        Element m = env.addElement("Meta");
        for (Pair<Const.EnvelopeMeta, Object> pair : meta) {
            if (pair.key() == null) continue;
            m.addAttribute(pair.key().xmlName(), String.valueOf(pair.value()));
        }
    }

    /**
     * Appends a Seceret region to the shared Operate element; negative width or height throws,
     * while zero is accepted.
     */
    public E secret(int pageIndex, float x, float y, float width, float height) throws Exception {
        if (width < 0 || height < 0) {
            throw new Exception("width/height can't be less than 0");
        }
        Element ep = findOrNew(root, "Operate");
        Element sc = ep.addElement("Seceret");
        sc.addAttribute("PageIndex", String.valueOf(pageIndex));
        sc.addAttribute("PosX", String.valueOf(x));
        sc.addAttribute("PosY", String.valueOf(y));
        sc.addAttribute("Width", String.valueOf(width));
        sc.addAttribute("Height", String.valueOf(height));
        return e;
    }

    /**
     * Each call appends its own Rotate element, so different angles can target different page
     * sets.
     */
    public E rotate(float rotate, int... pages) {
        Element ep = findOrNew(root, "Operate");
        Element er = ep.addElement("Rotate");
        er.addAttribute("Rotate", String.valueOf(rotate));
        er.addAttribute("Pages", Utils.toString(pages));
        return e;
    }

    /**
     * Uses one shared DeletePage element, so a second call replaces the Pages attribute instead of
     * adding pages.
     */
    public E deletePage(int... pages) {
        Element ep = findOrNew(root, "Operate");
        Element dp = findOrNew(ep, "DeletePage");
        dp.addAttribute("Pages", Utils.toString(pages));
        return e;
    }

    /**
     * Writes one SwapPage per pair. A null array only creates Operate, and a null pair fails on
     * key().
     */
    public E swapPage(Pair<Integer, Integer>... swap) {
        Element ep = findOrNew(root, "Operate");
        if (swap != null) {
            for (Pair<Integer, Integer> pair : swap) {
                Element page = ep.addElement("SwapPage");
                page.addAttribute("PageIndex1", String.valueOf(pair.key()));
                page.addAttribute("PageIndex2", String.valueOf(pair.value()));
            }
        }
        return e;
    }

    /**
     * @param delete true|false 删除文档中的 电子印章类型|电子印章标志|手写签批|数字签名|签名
     */
    public E removeSeal(Const.SealMode mode, boolean delete) {
        // All modes share one RemoveSeal element with one attribute per mode; repeating a mode
        // replaces its value.
        Element ep = findOrNew(root, "Operate");
        Element removeSeal = findOrNew(ep, "RemoveSeal");
        removeSeal.addAttribute(mode.xmlName(), String.valueOf(delete));
        return e;
    }

    public E insertPage(T source, int srcStart, int srcEnd, int index) {
        // Defaults the format to ofd.
        return insertPage(source, srcStart, srcEnd, index, "ofd");
    }

    /**
     * Each call adds an Invoke with optional Type, Module and Method. Each pair becomes an
     * Argument whose value is wrapped in CDATA and whose key, if present, becomes Name.
     */
    public E invoke(String type, String module, String method, Pair<String, String>... pairs) {
        Element ep = findOrNew(root, "Operate");
        Element invoke = ep.addElement("Invoke");
        if (type != null) {
            invoke.addAttribute("Type", type);
        }
        if (module != null) {
            invoke.addAttribute("Module", module);
        }
        if (method != null) {
            invoke.addAttribute("Method", method);
        }
        if (pairs != null && pairs.length > 0) {
            for (Pair<String, String> pair : pairs) {
                Element arg = invoke.addElement("Argument").addCDATA(pair.value());
                if (pair.key() != null) arg.addAttribute("Name", pair.key());
            }
        }
        return e;
    }

    /**
     * Uses one shared InsertPage element, so a later call overwrites the attributes it sets but
     * keeps any From or To left by an earlier call that it omits. From appears only when srcStart
     * is above 0, and To only when srcEnd is at least 0, so 0 and -1 leave both out.
     */
    public E insertPage(T source, int srcStart, int srcEnd, int index, String format) {
        Element ep = findOrNew(root, "Operate");
        Element page = findOrNew(ep, "InsertPage");
        page.addAttribute("FileLoc", preset(source));
        if (srcStart > 0) page.addAttribute("From", String.valueOf(srcStart));
        if (srcEnd >= 0) page.addAttribute("To", String.valueOf(srcEnd));
        page.addAttribute("Index", String.valueOf(index));
        if (format != null) page.addAttribute("Format", format);
        return e;
    }

    /**
     * name is required and replaces any earlier name on the single ResultEncryptProvider; each
     * non-null parameter appends another CDATA Parameter.
     */
    public E resultEncryptProvider(String name, String parameter) {
        if (name == null) throw new NullPointerException("name is null !");
        Element rep = findOrNew(root, "ResultEncryptProvider");
        rep.addAttribute("Name", name);
        if (parameter != null) rep.addElement("Parameter").addCDATA(parameter);
        return e;
    }

    /**
     * EncryptType sits on one shared child that later calls replace. Pin mode needs a password of
     * 1 to 50 characters; Cert mode needs a non-empty array and writes one CertLoc per entry via
     * preset. getPermissions() must be non-null, and its entries become attributes of a new
     * Permissions element.
     */
    public E safeMask(SafeMaskInfo<T> safeMaskInfo) {
        Element sm = findOrNew(root, "SafeMask");
        SafeMaskInfo.EncryptType encryptType = safeMaskInfo.getEncryptType();
        if (encryptType != null) {
            findOrNew(sm, "EncryptType").addAttribute("Type", encryptType.name());
        }
        SafeMaskInfo.EncryptMode encryptMode = safeMaskInfo.getEncryptMode();
        if (encryptMode != null) {
            switch (encryptMode) {
                case Pin:
                    if(safeMaskInfo.getPassword()==null||safeMaskInfo.getPassword().length()==0){
                        throw new IllegalArgumentException("Password is null !");
                    }else if(safeMaskInfo.getPassword().length()>50){
                        throw new IllegalArgumentException("The password contains a maximum of 50 characters !");
                    }
                    sm.addElement("EncryptMode").addElement("Pin").addAttribute("Password", safeMaskInfo.getPassword());
                    break;
                case Cert:
                    T[] t = safeMaskInfo.getEncryptModeValue();
                    if(t==null||t.length==0){
                        throw new IllegalArgumentException("EncryptModeValue is null !");
                    }
                    Element ce = sm.addElement("EncryptMode").addElement("Cert");
                    for (int i = 0; i < t.length; i++) {
                        ce.addElement("CertLoc").setText(preset(t[i]));
                    }
                    break;
            }
        }
        if (safeMaskInfo.getPermissions().size() > 0) {
            Element p = sm.addElement("Permissions");
            for (Map.Entry<String, String> entry : safeMaskInfo.getPermissions().entrySet()) {
                p.addAttribute(entry.getKey(), entry.getValue());
            }
        }

        return e;
    }

    /**
     * Reports whether o can be cast to the class that Utils.getClassT resolves for this instance
     * with argument 1. Any Throwable, including a failure to resolve that class, yields false.
     */
    private boolean isT(Object o) {
        try {
            Utils.getClassT(this, 1).cast(o);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

/*
 * Collects options for converting a web page and passes them to Argument as two flattened strings.
 * Setters fill webConvertArgs with conversion settings. For paginated output with margins, they
 * also fill webConvertAfter with the page width, height and margins meant for the pages after
 * conversion. value() turns each non-empty map into key:value pairs joined by & and stores them in
 * the inherited map before returning super.value(), so setters must run before value(). The Model
 * chosen at construction changes only how the PageSize overload of setWebPageSize writes its
 * entries.
 */
package com.dorvador.ofd.custom.wrapper.model;

import com.dorvador.ofd.custom.wrapper.Const;

import java.util.HashMap;
import java.util.Map;

public class WebArgument extends Argument {

    private static final String ARG_WEB_CONVERT = "webConvertArgs";//网页转换参数merge到arg中
    private static final String WEB_CONVERT_AFTER = "webConvertAfter";//网页转换参数转换为ofd之后的page参数参数：
    /**
     * Separator between pairs in both flattened strings; value() removes the one left after the
     * last pair.
     */
    private static final String JOINT_MARK = "&";
    private static final String PAPERSIZE = "papersize";
    private static final String PAPERWIDTH = "paperwidth";
    private static final String PAPERHEIGHT = "paperheight";
    private static final String PAPERBACKGROUNDS = "paperbackgrounds";
    private static final String PAPERMARGIN = "papermargin";
    private static final String LANDSCAPE = "landscape";

    /**
     * The no-argument constructor sets API, and the model is fixed after construction.
     */
    private Model model;
    private Map<String, String> webConvertArgs = new HashMap<>();
    /**
     * Protected so that the one-page subclass from buildOnePageArg can check that it stays empty.
     */
    protected Map<String, String> webConvertAfter = new HashMap<>();

    public WebArgument() {
        this.model = Model.API;
    }

    public WebArgument(Model model){
        this.model = model;
    }

    /**
     * @param margin 生效： Pair.of(WebMargin.TopMargin,2f),Pair.of(WebMargin.BottomMargin,2f),Pair.of(WebMargin.LeftMargin,2f),Pair.of(WebMargin.RightMargin,2f)
     *               不生效： Pair.of(WebMargin.FirstTop,30f)，第一页距离顶部距离，需要指定paperMargin为custom
     */
    public WebArgument setWebPageSize(Const.PageSize webPageSize, Pair<Const.WebMargin, Float>... margin) {
        // A null size leaves both maps unchanged, and so does a null model, since only API and
        // PLUGIN have branches.
        if (webPageSize != null) {
            if(this.model== Model.API){
                switch (webPageSize) {
                    // ADAPTIVE is stored as is and its margins are ignored; every other size has
                    // "W" appended to its toString.
                    case ADAPTIVE:
                        webConvertArgs.put(PAPERSIZE, webPageSize.toString());
                        break;
                    default:
                        webConvertArgs.put(PAPERSIZE, webPageSize.toString() + "W");
                        // With margins, the page width and height from getSize and each margin
                        // under its enum name go to webConvertAfter, e.g. Pair.of(TopMargin, 2f)
                        // stores TopMargin:2.0, because a Float concatenated with "" prints as
                        // 2.0.
                        if (margin != null && margin.length > 0) {
                            webConvertAfter.put("PageWidth", webPageSize.getSize().key().toString());
                            webConvertAfter.put("PageHeight", webPageSize.getSize().value().toString());
                            for (Pair<Const.WebMargin, Float> pair : margin) {
                                webConvertAfter.put(pair.key().name(), pair.value() + "");
                            }
                        }
                }
            }else if(this.model==Model.PLUGIN){
                // Plugin mode keeps the plain size name and writes margins straight into
                // webConvertArgs. Only the four side margins are mapped, so any other WebMargin
                // key, such as FirstTop, is dropped.
                webConvertArgs.put(PAPERSIZE, webPageSize.toString());
                if (margin != null && margin.length > 0) {
                    for (Pair<Const.WebMargin, Float> pair : margin) {
                        if (pair.key().equals(Const.WebMargin.TopMargin)) {
                            webConvertArgs.put("margintop",pair.value()+"");
                        }
                        if (pair.key().equals(Const.WebMargin.BottomMargin)) {
                            webConvertArgs.put("marginbottom",pair.value()+"");
                        }
                        if (pair.key().equals(Const.WebMargin.LeftMargin)) {
                            webConvertArgs.put("marginleft",pair.value()+"");
                        }
                        if (pair.key().equals(Const.WebMargin.RightMargin)) {
                            webConvertArgs.put("marginright",pair.value()+"");
                        }
                    }
                }
            }
        }
        return this;
    }

    public WebArgument setWebPageSize(int width, int height, Pair<Const.WebMargin, Float>... margin) {
        // Always writes papersize CUSTOM and the width, whatever the model.
        webConvertArgs.put(PAPERSIZE, "CUSTOM");
        webConvertArgs.put(PAPERWIDTH, String.valueOf(width));//宽度
        //命中当前条件表示不是一页到底
        if (margin != null && margin.length > 0) {
            // The height then goes only to webConvertAfter, so paperheight stays unset in the
            // conversion arguments.
            webConvertAfter.put("PageWidth", width + "");
            webConvertAfter.put("PageHeight", height + "");
            for (Pair<Const.WebMargin, Float> pair : margin) {
                webConvertAfter.put(pair.key().name(), pair.value() + "");
            }
        } else {
            webConvertArgs.put(PAPERHEIGHT, String.valueOf(height));//一页到底
        }
        return this;
    }

    public WebArgument setPaperBackgrounds(Const.Opinion opinion) {
        // A null opinion throws NullPointerException from toString; setPaperMargin and
        // setLandScape behave the same way.
        webConvertArgs.put(PAPERBACKGROUNDS, opinion.toString());
        return this;
    }

    public WebArgument setPaperMargin(Const.PaperMargin paperMargin) {
        webConvertArgs.put(PAPERMARGIN, paperMargin.toString());
        return this;
    }

    /**
     * 设置顶部页边距
     */
    public WebArgument setFirstTop(float topMargin){
        // Switches paperMargin to custom before writing margintop; a later setPaperMargin call
        // replaces that setting while margintop stays.
        this.setPaperMargin(Const.PaperMargin.CUSTOMMARGIN);
        webConvertArgs.put("margintop",topMargin+"");
        return this;
    }

    public WebArgument setLandScape(Const.Opinion opinion) {
        webConvertArgs.put(LANDSCAPE, opinion.toString());
        return this;
    }

    @Override
    public String value() {
        // Entries with a null key or value are skipped. E.g. {papersize=CUSTOM, paperwidth=800}
        // becomes papersize:CUSTOM&paperwidth:800, ordered as the HashMap iterates, not as entries
        // were inserted.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String,String> entry : webConvertArgs.entrySet()) {
            if(entry.getKey()!=null && entry.getValue()!=null) {
                sb.append(entry.getKey()).append(":").append(entry.getValue()).append(JOINT_MARK);
            }
        }
        // An empty map writes nothing here, so a key stored by an earlier call is kept; a repeat
        // call with entries overwrites it with the current string.
        if(sb.length()>0) {
            this.map.put(ARG_WEB_CONVERT, sb.deleteCharAt(sb.length() - 1).toString());
        }

        sb = new StringBuilder();
        for (Map.Entry<String,String> entry : webConvertAfter.entrySet()) {
            if(entry.getKey()!=null && entry.getValue()!=null) {
                sb.append(entry.getKey()).append(":").append(entry.getValue()).append(JOINT_MARK);
            }
        }
        if(sb.length()>0) {
            this.map.put(WEB_CONVERT_AFTER, sb.deleteCharAt(sb.length() - 1).toString());
        }
        // Called last so that the inherited map already holds both strings when Argument's value()
        // runs.
        return super.value();
    }

    public enum Model{
        API,
        PLUGIN,
    }

    public static void main(String[] args) {
        // Prints the result for a one-page argument with margins 10, 20, 30 and 40, which appear
        // as 10.0 and so on because the floats are concatenated with "".
        WebArgument webArgument = WebArgument.buildOnePageArg(10,20,30,40);
        System.out.println(webArgument.value());
    }


    public static WebArgument buildOnePageArg(float topMargin, float bottomMargin, float leftMargin, float rightMargin){
        // The anonymous subclass uses the no-argument constructor, so its model is API. It throws
        // IllegalArgumentException from value() once webConvertAfter holds anything, which
        // setWebPageSize does when given margins, so one-page and multi-page settings cannot be
        // mixed.
        WebArgument webArgument = new WebArgument(){
            @Override
            public String value() {
                if(webConvertAfter.size()>0){
                    throw new IllegalArgumentException("OnePage Multipage parameters cannot be set !");
                }
                return super.value();
            }
        };
        webArgument.setPaperMargin(Const.PaperMargin.CUSTOMMARGIN);
        // The private map is reachable because this static factory sits inside WebArgument. All
        // four margins are written directly, and any caller's setPaperMargin later would replace
        // the custom setting made above.
        webArgument.webConvertArgs.put("margintop",topMargin+"");
        webArgument.webConvertArgs.put("marginbottom",bottomMargin+"");
        webArgument.webConvertArgs.put("marginleft",leftMargin+"");
        webArgument.webConvertArgs.put("marginright",rightMargin+"");
        return webArgument;
    }
}

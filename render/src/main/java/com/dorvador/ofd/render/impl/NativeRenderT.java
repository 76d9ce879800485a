/*
 * Wraps a native OFD rendering library behind Renderable, turning each Java call into a native
 * call whose int status checkReturn turns into true or a RenderException. Calls that return data
 * use a reply slot: waitReply clears the entry for its request type in the shared data map, runs
 * the native function, and after a success status removes what DataReply stored there. The
 * protected helpers (NewModel, NewGraphUnit, NewList, NewMap, SetValue, GetValue, Add, CallMethod)
 * build model objects by class name and read or write their properties by reflection, converting
 * values between Java types and plain ints, strings and arrays. loaded, inited, counter and
 * instances are static, so all instances share library and init state.
 */
package com.dorvador.ofd.render.impl;

import com.dorvador.ofd.nativ.NativeLoader;
import com.dorvador.ofd.render.RenderException;
import com.dorvador.ofd.render.Renderable;
import com.dorvador.ofd.render.awt.Color;
import com.dorvador.ofd.render.awt.geom.GeneralPath;
import com.dorvador.ofd.render.model.OFDAnnotation;
import com.dorvador.ofd.render.model.OFDAttachment;
import com.dorvador.ofd.render.model.OFDBookmark;
import com.dorvador.ofd.render.model.OFDGraphUnit;
import com.dorvador.ofd.render.model.OFDOutline;
import com.dorvador.ofd.render.model.OFDSemantic;
import com.dorvador.ofd.render.model.OFDSignature;
import com.dorvador.ofd.render.model.OFDTextLine;
import com.dorvador.ofd.render.model.OFDTree;
import com.dorvador.ofd.render.model.gu.OFDText;
import com.dorvador.ofd.render.util.ExtendedGeneralPath;
import com.dorvador.ofd.render.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Native code
 */
@Deprecated
public class NativeRenderT implements Renderable {

	private static Logger log = LoggerFactory.getLogger(NativeRenderT.class);
	
	/**
	 * loaded is set only by the static block; inited is set by init and cleared by finalize.
	 */
	private static volatile boolean loaded;
	private static volatile boolean inited;
	
	/**
	 * Source of document ids handed out by nextRid.
	 */
	private static AtomicInteger counter = new AtomicInteger(0);
	
	/**
	 * Live instances; they share the native state, so only the last one collected runs Exit.
	 */
	private static AtomicInteger instances = new AtomicInteger(0);
	
	{
		// Counts every constructed instance; finalize decrements it.
		instances.incrementAndGet();
	}
	
	static {
		// loaded becomes true only after both loads return. An IOException or UnsatisfiedLinkError
		// leaves it false, so every entry point that calls checkLoaded fails.
		try {
			NativeLoader.load(Renderable.class);
			System.load("D:/C++Space/rainbow/SDK/Render/win64-msvc2013/release/ofdrender.dll");
			loaded = true;
		} catch (IOException | UnsatisfiedLinkError e) {
			loaded = false;
			log.error(e.getMessage(), e);
		}
	}
	
	/**
	 * The only status checkReturn accepts; any other value becomes a RenderException carrying that
	 * code.
	 */
	protected final int RET_OK = 1;
	
	/**
	 * Passed as the index to ask about the whole document rather than one page.
	 */
	protected final int INDEX_DOCUMENT = -1;
	
	/**
	 * Levels understood by Log; any other value is logged at debug.
	 */
	protected final int LOG_LV_DEBUG = 3, LOG_LV_INFO = 4, LOG_LV_WARN = 5, LOG_LV_ERROR = 6;
	
	/**
	 * Each TYPE_ value is both the type argument given to Inform or Operate and the key of the
	 * reply slot in data, so different kinds of request read separate slots.
	 */
	protected final int TYPE_META = 0;
	protected final int TYPE_SEARCH = 1;
	protected final int TYPE_OUTLINE = 2;
	protected final int TYPE_SEMANTIC = 3;
	protected final int TYPE_SIGNATURE = 4;
	protected final int TYPE_BOOKMARK = 5;
	protected final int TYPE_PAGE_INFO = 6;
	protected final int TYPE_RENDER = 7;
	protected final int TYPE_SELECT = 8;
	protected final int TYPE_FIND = 9;
	protected final int TYPE_ANNOTATION = 10;
	protected final int TYPE_LIST_GU = 11;
	protected final int TYPE_ATTACHMENT = 12;
	
	//初始化（类型、参数）
	protected native int Init(String parameter);
	
	//打开文档源
	protected native int Open(String source);
	
	//文档页数
	protected native int Count();
	
	//统一设置背景色
	protected native int Background(int backgroundColor);
	
	//全文搜索
	protected native int Search(String keyword, int start, int end, int filter);
	
	//导出文件
	protected native int ExportEntry(String entry, String target);

	//文档/页面信息
	protected native int Inform(int index, int type);

	//文档/页面操作 : page[-1 : document] type operate
	protected native int Operate(int index, int type, int operate, Object model);
	
	//加载页面
	protected native int LoadPage(int pageIndex);
	
	//卸载销毁页面
	protected native int DeletePage(int pageIndex);
	
	//渲染页面到文件
	protected native int RenderPageTo(int pageIndex, String target, String format, float physicalDpi, float viewDpi, float portRate, float angle, float transparent);
	
	//渲染页面
	protected native int RenderPage(int pageIndex, float physicalDpi, float viewDpi, float portRate, float angle, float transparent);
	
	//页面取词
	protected native int SelectAtPage(int pageIndex, float x, float y, float physicalDpi, float viewDpi);
	
	//页面取元素
	protected native int ListUnitAtPage(int pageIndex, int type);

	//页面查找元素
	protected native int FindUnitAtPage(int pageIndex, String uuid);
	
	//释放页面缓存
	protected native int ReleasePage(int pageIndex);

	//保存
	protected native int Save(String target);
	
	//回收文档
	protected native int Close(int code);
	
	//退出化（回收资源）
	protected native int Exit();
	
	private void checkLoaded() throws RenderException {
		if(!loaded){
			throw new RenderException("Native library not loaded", RenderException.CODE_LIBRARY_ERROR);
		}
	}
	
	/**
	 * Never returns false; the true lets callers return its result directly as their boolean.
	 */
	private boolean checkReturn(int ret) throws RenderException {
		if(RET_OK != ret){
			//返回错误
			throw new RenderException(ret);
		}
		return true;
	}
	
	/**
	 * Runs Init once per class, not per instance, because inited is static; a failed Init is
	 * tried again on the next call.
	 */
	@Override
	public synchronized void init() throws RenderException {
		if(inited){
			return;
		}
		checkLoaded();
		
		checkReturn(Init(null));
		inited = true;
	}

	/**
	 * Ids stay positive: if incrementAndGet returns Integer.MAX_VALUE - 9, that id is still
	 * returned but the counter is reset to 0, so the next id is 1.
	 */
	private int nextRid(){
		int id = counter.incrementAndGet();
		if(id > Integer.MAX_VALUE - 10){
			counter.set(0);
		}
		return id;
	}
	
	@Override
	public boolean open(File ofd, int feature) throws RenderException {
		checkLoaded();
		// A positive rid means open ran before; the earlier document is closed using this call's
		// feature value as its code.
		if(rid > 0){
			//Usually, previous document will be closed
			close(feature);
		}
		
		// rid is assigned before Open runs, so even a failed Open makes the next open close first.
		rid = nextRid();

		return checkReturn(Open(ofd.getAbsolutePath()));
	}
	
	/**
	 * -1 until the first open; set only by open.
	 */
	private int rid = -1;
	protected int Rid(){
		return rid;
	}
	
	@Override
	public Map<String, Object> metadata() {
		// Yields an empty map when the native call fails, since inform logs the error and returns
		// null.
		return toMap(inform(INDEX_DOCUMENT, TYPE_META));
	}

	/**
	 * Reply slot per request type; DataReply is its only writer and waitReply its only reader.
	 */
	private Map<Integer, Object> data = new ConcurrentHashMap<Integer, Object>();
	
	private Object waitReply(int type, Invoker invoker) throws RenderException {
		// Dropping any reply left by an earlier call of the same type means a success with no new
		// reply gives null, not stale data.
		data.remove(type);
		checkLoaded();
		// On a failing status checkReturn throws, so the slot is not read.
		if (checkReturn(invoker.invoke(type))) {
			//wait reply
			return data.remove(type);
		}
		return null;
	}
	
	/**
	 * Swallows RenderException after logging and returns null, which the callers' toMap or toList
	 * turn into an empty result.
	 */
	private Object inform(final int index, final int type) {
		try {
			return waitReply(type, new Invoker() {
				public int invoke(int type) {
					return Inform(index, type);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * The unchecked cast checks nothing here; because of erasure a reply of another type fails
	 * only where its entries are used.
	 */
	@SuppressWarnings("unchecked")
	private <K,V> Map<K, V> toMap(Object data){
		if(null == data){
			return Collections.emptyMap();
		}
		
		return (Map<K, V>) data;
	}
	
	@SuppressWarnings("unchecked")
	private <T> List<T> toList(Object data){
		if(null == data){
			return Collections.emptyList();
		}
		
		return (List<T>) data;
	}
	
	@Override
	public List<OFDOutline> outline() {
		return toList(inform(INDEX_DOCUMENT, TYPE_OUTLINE));
	}

	@Override
	public List<OFDSemantic> semantic() {
		return toList(inform(INDEX_DOCUMENT, TYPE_SEMANTIC));
	}

	@Override
	public List<OFDSignature> signature() {
		return toList(inform(INDEX_DOCUMENT, TYPE_SIGNATURE));
	}

	@Override
	public List<OFDBookmark> bookmark() {
		return toList(inform(INDEX_DOCUMENT, TYPE_BOOKMARK));
	}
	
	@Override
	public List<OFDAttachment> attachment() {
		return toList(inform(INDEX_DOCUMENT, TYPE_ATTACHMENT));
	}
	
	@Override
	public void background(Color color) {
		try {
			checkLoaded();
			// getRGB packs the colour, alpha included, into one int; the native status is ignored.
			Background(color.getRGB());
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
	}

	@Override
	public List<OFDTextLine> search(final String keyword, final int start, final int end, final int filter) {
		Object result = null;
		try {
			result = waitReply(TYPE_SEARCH, new Invoker() {
				public int invoke(int type) {
					return Search(keyword, start, end, filter);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(result);
	}

	@Override
	public int pageCount() {
		// Returns 0 instead of throwing when the library is not loaded; the native count is
		// returned unchecked.
		try {
			checkLoaded();
			return Count();
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return 0;
	}
	
	@Override
	public boolean export(String entry, File target) throws RenderException {
		// Missing parent directories are created before the native side writes the target; the
		// mkdirs result is ignored.
		File outDir = target.getParentFile();
		if(null != outDir && !outDir.exists()){
			outDir.mkdirs();
		}

		return checkReturn(ExportEntry(entry, target.getAbsolutePath()));
	}

	@Override
	public List<OFDAnnotation> annotation(final int pageIndex) {
		Object result = null;
		try {
			result = waitReply(TYPE_ANNOTATION, new Invoker() {
				public int invoke(int type) {
					// Passes TYPE_ANNOTATION directly, the same value waitReply hands in as type.
					return Inform(pageIndex, TYPE_ANNOTATION);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(result);
	}
	
	@Override
	public boolean operate(int pageIndex, int operate, Object model) {

		try {
			checkLoaded();
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		// The native operation type comes from the model's class; any model that is neither
		// annotation nor bookmark is rejected without a native call.
		int type = -1;
		if(model instanceof OFDAnnotation){
			type = TYPE_ANNOTATION;
		}else if(model instanceof OFDBookmark){
			type = TYPE_BOOKMARK;
		}
		if(0 > type){
			log.warn("Unsupport operate with {}",model);
			return false;
		}

		// Unlike most native calls, a failing status here gives false rather than an exception.
		return RET_OK == Operate(pageIndex, type, operate, model);
	}
	
	@Override
	public boolean loadPage(int pageIndex) throws RenderException {
		checkLoaded();
		return checkReturn(LoadPage(pageIndex));
	}
	
	@Override
	public boolean deletePage(int pageIndex) throws RenderException {
		checkLoaded();
		return checkReturn(DeletePage(pageIndex));
	}
	
	@Override
	public Map<String, Object> pageInfo(final int pageIndex){
		Object result = null;
		try {
			result = waitReply(TYPE_PAGE_INFO, new Invoker() {
				public int invoke(int type) {
					return Inform(pageIndex, TYPE_PAGE_INFO);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toMap(result);
	}
	
	@Override
	public OFDGraphUnit findByID(final int pageIndex, final String id) {
		Object result = null;
		try {
			result = waitReply(TYPE_FIND, new Invoker() {
				public int invoke(int type) {
					return FindUnitAtPage(pageIndex, id);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		// Null when the call fails or no reply was stored.
		return (OFDGraphUnit)result;
	}
	
	@Override
	public List<OFDGraphUnit> listGU(final int pageIndex, final int filter){
		Object result = null;
		try {
			result = waitReply(TYPE_LIST_GU, new Invoker() {
				public int invoke(int type) {
					// filter is passed on as the native type argument.
					return ListUnitAtPage(pageIndex, filter);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(result);
	}
	
	@Override
	public List<OFDTextLine> select(final int pageIndex, final float x, final float y,
        final float w, final float h){
		Object result = null;
		try {
			result = waitReply(TYPE_SELECT, new Invoker() {
				public int invoke(int type) {
					return SelectAtPage(pageIndex, x, y, w, h);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		// Empty list when the call fails or nothing is stored.
		return toList(result);
	}
	
	@Override
	public boolean renderPage(int pageIndex, File target, String format, float physicalDpi,
        float viewDpi, float portRate, float angle, float transparent) throws RenderException {
		checkLoaded();
		return checkReturn(RenderPageTo(pageIndex, target.getAbsolutePath(), format, physicalDpi, viewDpi, portRate, angle, transparent));
	}
	
	@Override
	public void releasePage(int pageIndex) throws RenderException {
		checkLoaded();
		checkReturn(ReleasePage(pageIndex));
	}

	@Override
	public boolean save(File target, int feature) throws RenderException {
		checkLoaded();
		// With a null target a null path is passed to Save.
		String path = null;
		if(null != target){
			path = target.getAbsolutePath();
		}
		return checkReturn(Save(path));
	}

	@Override
	public void close(int code) throws RenderException {
		checkLoaded();
		checkReturn(Close(code));
	}

	/**
	 * Does nothing; native resources are handled by close and finalize.
	 */
	@Override
	public void dispose() throws RenderException {
	}
	
	/**
	 * Exit runs only after a successful init, and only when no other instance is left; the next
	 * init then runs Init again.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(instances.decrementAndGet() == 0 && inited){
			Exit();
			inited = false;
		}
	}
	
	@Override
	public byte[] renderPage(final int pageIndex, final float physicalDpi,
	    final float viewDpi, final float portRate, final float angle, final float transparent) throws RenderException {
		// Unlike the other reply calls this one lets RenderException propagate; with a success but
		// no stored reply it returns null.
		return (byte[]) waitReply(TYPE_RENDER, new Invoker() {
			public int invoke(int type) {
				return RenderPage(pageIndex, physicalDpi, viewDpi, portRate, angle, transparent);
			}
		});
	}

	/**
	 * The argument is the request type waitReply uses as its slot key.
	 */
	private interface Invoker{
		public int invoke(int type);
	}
	
	/**
	 * Builds the fully qualified name from the package and creates it through its no-argument
	 * constructor; any failure is logged and gives null.
	 */
	@SuppressWarnings("unchecked")
	private <T> T newInstance(Package pck, String clazzName){
		String clazz = pck.getName() + "." + clazzName;
		try {
			Class<?> cls = Class.forName(clazz);
			return (T) cls.newInstance();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Resolves name inside the package of OFDTree.
	 */
	protected <T> T NewModel(String name){
		return newInstance(OFDTree.class.getPackage(), name);
	}
	
	/**
	 * Resolves name inside the package of OFDText.
	 */
	protected <T> T NewGraphUnit(String name){
		return newInstance(OFDText.class.getPackage(), name);
	}
	
	/**
	 * index is ignored; the result is stored under type for waitReply and the previous value is
	 * returned.
	 */
	protected Object DataReply(int index, int type, Object result){
		return data.put(type, result);
	}
	
	protected <T> List<T> NewList(){
		return new ArrayList<T>();
	}
	
	protected <T> boolean AddToList(List<T> list, T data){
		if(null == list){
			return false;
		}
		return list.add(data);
	}
	
	/**
	 * LinkedHashMap keeps entries in insertion order.
	 */
	protected <K,V> Map<K, V> NewMap(){
		return new LinkedHashMap<K, V>();
	}
	
	/**
	 * A null map or key stores nothing and returns null; otherwise returns the previous value for
	 * the key.
	 */
	protected <K,V> V PutToMap(Map<K, V> map, K key, V value){
		if(null == map || null == key){
			return null;
		}
		return map.put(key, value);
	}
	
	/**
	 * Looks up the field declared on the object's class, then only its direct superclass, and
	 * converts v to the field type before setting it; any failure is logged and gives false.
	 */
	protected boolean SetValue(Object o, String name, Object v){
		if(null == o || null == name){
			log.warn("Something is NULL");
			return false;
		}
		Class<?> clazz = o.getClass();
		try {
			Field field = null;
			try {
				field = clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				Class<?> superClazz = clazz.getSuperclass();
				if(null == superClazz){
					throw e;
				}
				field = superClazz.getDeclaredField(name);
			}
			if(null == field){
				return false;
			}
			Object value = v;

			field.setAccessible(true);

			//convert
			Class<?> fc = field.getType();
			if(fc == Boolean.class || fc == Boolean.TYPE){
				if(value instanceof Number){
					// Only the number 1 becomes true; 0, 2 or -1 all become false.
					value = ((Number) value).intValue() == 1;
				}
			}else if(fc == GeneralPath.class){
				if(value instanceof ExtendedGeneralPath){
					// An ExtendedGeneralPath is wrapped; a string is parsed by PathUtil into a
					// path.
					value = new GeneralPath((ExtendedGeneralPath)value);
				}else if(value instanceof String){
					value = PathUtil.toPath((String)value);
				}
			}else if(fc == Color.class){
				if(value instanceof Integer){
					// The true flag keeps the alpha held in the int's top byte.
					value = new Color((Integer)value, true);
				}
			}else if(fc == Long.TYPE || fc == Long.class){
				// Any Number is narrowed or widened to long; a non-number value throws and is
				// logged.
				value = ((Number)value).longValue();
			}else if(fc == Date.class){
				if(value instanceof String){
					// Strings must match yyyy.MM.dd; parse failures end in the catch and return
					// false.
					value = new SimpleDateFormat("yyyy.MM.dd").parse((String)value);
				}
			}
			
			field.set(o, value);
			return true;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Finds a declared method with exactly these parameter types, walking up superclasses
	 * recursively; reaching past Object returns null.
	 */
	private Method getMethod(Class<?> clazz, String name, Class<?>... paramTypes){
		if(null == clazz || null == name){
			return null;
		}
		Method m = null;
		try {
			m = clazz.getDeclaredMethod(name, paramTypes);
			m.setAccessible(true);
			return m;
		} catch (SecurityException e) {
			log.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			return getMethod(clazz.getSuperclass(), name, paramTypes);
		}
		return null;
	}
	
	/**
	 * Reads a property through its getter: name "color" tries getColor, then isColor, and converts
	 * the result into forms SetValue accepts back: Color to RGB int, path to string, Boolean to 1
	 * or 0, List to array.
	 */
	protected Object GetValue(Object o, String name){
		if(null == o || null == name){
			return false;
		}

		String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Class<?> clazz = o.getClass();
		try {
			Method m = getMethod(clazz, "get" + n);
			if(null == m){
				m = getMethod(clazz, "is" + n);
			}
			if(null != m){
				Object value = m.invoke(o);
				if(value instanceof Color){
					value = ((Color) value).getRGB();
				}else if(value instanceof GeneralPath){
					value = PathUtil.toString((GeneralPath)value);
				}else if(value instanceof Boolean){
					value = (Boolean) value ? 1 : 0;
				}else if(value instanceof List){
					value = ((List<?>)value).toArray();
				}
				return value;
			}else{
				log.error("Getter of {} at {} is not found", name, o.getClass().getSimpleName());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	/**
	 * Null parent or child adds nothing and gives false.
	 */
	protected <T extends OFDTree<T>> boolean AddChild(T parent, T child){
		if(parent == null || child == null){
			return false;
		}
		parent.addChild(child);
		return true;
	}
	
	/**
	 * A List gets the child appended; an OFDTree gets it as a tree child, so the child must then
	 * be an OFDTree too.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected boolean Add(Object container, Object child){
		if(container instanceof List){
			return AddToList((List)container, child);
		}
		if(container instanceof OFDTree){
			return AddChild((OFDTree)container, (OFDTree)child);
		}
		log.error("Unsupport type of parent {}", container);
		return false;
	}
	
	/**
	 * Returns lv so the caller gets back the level it passed.
	 */
	protected int Log(int lv, String msg){
		switch(lv){
			case LOG_LV_INFO:
				log.info(msg);
				break;
			case LOG_LV_WARN:
				log.warn(msg);
				break;
			case LOG_LV_ERROR:
				log.error(msg);
				break;
			case LOG_LV_DEBUG:
			default:
				log.debug(msg);
				break;
		}
		return lv;
	}
	
	/**
	 * On this, known helper names are dispatched directly with casts; any other target or name is
	 * resolved by reflection, and every failure is logged and gives null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Object CallMethod(Object o, String name, Object a, Object b, Object c){
		try{
			//self method
			if(o == this){
				if("Log".equals(name)){
					return Log((Integer)a, (String)b);
				}
				if("AddToList".equals(name)){
					return AddToList((List)a, b);
				}
				if("PutToMap".equals(name)){
					return PutToMap((Map)a, b, c);
				}
				if("DataReply".equals(name)){
					return DataReply((Integer)a,(Integer)b,c);
				}
				if("Add".equals(name)){
					return Add(a, b);
				}
				if("AddChild".equals(name)){
					return AddChild((OFDTree)a,(OFDTree)b);
				}
				if("SetValue".equals(name)){
					return SetValue(a, (String)b, c);
				}
				if("GetValue".equals(name)){
					return GetValue(a, (String)b);
				}
			}
			// Names on this that match none of the helpers above also reach the reflective path.
			Class<?> clazz = o.getClass();
			
			//arguments
			Class<?>[] paramTypes = null;
			Object[] params = null;
			// Trailing nulls are dropped but inner ones kept: a="x", b=null, c=5 gives params
			// ["x", null, 5], while a="x", b=null, c=null gives ["x"].
			if(null != c){
				params = new Object[3];
				params[2] = c;
			}
			if(null != b){
				if(null == params){
					params = new Object[2];
				}
				params[1] = b;
			}
			if(null != a){
				if(null == params){
					params = new Object[1];
				}
				params[0] = a;
			}
			
			if(null != params){
				// Parameter types are the arguments' runtime classes, left null for null
				// arguments, and getMethod needs a declaration matching exactly.
				paramTypes = new Class<?>[params.length];
				for(int i=0; i<params.length; i++){
					Object p = params[i];
					if(null != p){
						paramTypes[i] = p.getClass();
					}
				}
			}
			
			Method m = getMethod(clazz, name, paramTypes);
			if(null != m){
				return m.invoke(o, params);
			}
			log.error("Method {} is NULL", name);
		}catch(IllegalAccessException e){
			log.error(e.getMessage(), e);
		}catch (IllegalArgumentException e) {
			log.error(e.getMessage(), e);
		}catch (InvocationTargetException e) {
			log.error(e.getMessage(), e);
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return null;
	}
}

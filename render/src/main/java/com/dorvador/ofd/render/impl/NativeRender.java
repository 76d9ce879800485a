/*
 * Opens, queries, edits and renders an OFD document through a native library that is loaded and
 * initialised once per class by the static block. Each public operation first requires an opened
 * document, then calls a native function that returns a status code, where anything but RET_OK
 * becomes a RenderException. Query results do not come back as return values: the native side
 * hands them to DataReply, which parks them in the shared mediator map under a key built from
 * reply type and page, and waitReply removes them once the call has succeeded. The remaining
 * private helpers build model objects, lists and maps and read or write their properties by name,
 * reached directly or through CallMethod's dispatch.
 */
package com.dorvador.ofd.render.impl;

import com.dorvador.ofd.nativ.NativeLoader;
import com.dorvador.ofd.render.BaseRender;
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
import java.lang.reflect.Field;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeRender extends BaseRender {
	
	private static Logger log = LoggerFactory.getLogger(NativeRender.class);
	
	/**
	 * RET_OK is the only success status; the LOG_LV values are the levels Log translates, and the
	 * TYPE values tag reply kinds that midKey combines with a page number.
	 */
	private static final int 
				RET_OK    		= 1,
				LOG_LV_DEBUG 	= 0x03,
				LOG_LV_INFO  	= 0x04,
				LOG_LV_WARN  	= 0x05,
				LOG_LV_ERROR 	= 0x06,
				
				TYPE_META 		= 0x00,
				TYPE_SEARCH 	= 0x01,
				TYPE_OUTLINE 	= 0x02,
				TYPE_SEMANTIC 	= 0x03,
				TYPE_SIGNATURE 	= 0x04,
				TYPE_BOOKMARK 	= 0x05,
				TYPE_PAGE_INFO  = 0x06,
				TYPE_RENDER     = 0x07,
				TYPE_SELECT 	= 0x08,
				TYPE_FIND   	= 0x09,
				TYPE_ANNOTATION = 0x0A,
				TYPE_LIST_GU  	= 0x0B,
				TYPE_ATTACHMENT = 0x0C;
	
	/**
	 * Wraps one native call so waitReply can check its status before collecting the reply stored
	 * for it.
	 */
	private interface Invoker {
		int invoke();
	}
	
	/**
	 * Becomes true only when both the library load and Init succeed in the static block; open
	 * refuses to run and dispose does nothing while it is false.
	 */
	private static boolean inited = false;
	
	private static AtomicInteger counter = new AtomicInteger(0);

	public static synchronized void dispose() {
		if (inited) {
			Exit();
			log.info("Render exit");
		}
	}


	/**
	 * Ids only grow until the value passes Integer.MAX_VALUE - 10; that large value is still
	 * returned, but the counter is reset to 0, so the next id is 1 and ids can repeat after the
	 * wrap.
	 */
	private static int nextRid() {
		int v = counter.incrementAndGet();
		if (v > Integer.MAX_VALUE - 10) {
			counter.set(0);
 		}
		return v;
	}

	/**
	 * Render id
	 */
	private int rid;
	
	/**
	 * Replies parked by DataReply until waitReply removes them; a concurrent map, so a put from a
	 * callback and a remove by the caller can overlap without corrupting it.
	 */
	private Map<Integer, Object> mediator;
	
	/**
	 * Held around both render methods, so only one render per instance is in flight; the other
	 * queries do not take it.
	 */
	private Lock renderLocker;
	
	static {
		// A failed load or a non-OK Init is only logged, not rethrown, which leaves inited false
		// so that open later fails with CODE_LIBRARY_ERROR.
		try {
			NativeLoader.load(Renderable.class);
			log.info("Native library load finish");
			
			int ret = Init(null);
			if (RET_OK != ret) {
				throw new RenderException(ret);
			}
			log.info("Render init finish");
			
			inited = true;
		} catch (Throwable e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public NativeRender(File ofd) throws RenderException {
		super(ofd);
		this.mediator = new ConcurrentHashMap<>();
		this.renderLocker = new ReentrantLock();
	}
	
	
	/**
	 * Uses the opened flag inherited from BaseRender and fails with CODE_DOCUMENT_NULL while it is
	 * false.
	 */
	private void checkOpen() throws RenderException {
		if (!opened) {
			throw new RenderException("OFD is not opened", RenderException.CODE_DOCUMENT_NULL);
		}
	}
	
	
	/**
	 * Turns any status other than RET_OK into a RenderException carrying that code; returning true
	 * lets callers pass the result on directly.
	 */
	private boolean checkReturn(int r) throws RenderException {
		if (RET_OK != r) {
			throw new RenderException(r);
		}
		return true;
	}
	
	
	@SuppressWarnings("unchecked")
	private <K, V> Map<K, V> toMap(Object o) {
		// Anything that is not a Map, null included, becomes an empty immutable map, so a missing
		// reply reads as empty rather than null.
		if (! (o instanceof Map)) {
			return Collections.emptyMap();
		} else {
			return (Map<K, V>)o;
		}
	}
	
	
	@SuppressWarnings("unchecked")
	private <T> List<T> toList(Object o) {
		// As with toMap, a missing or non-List reply becomes an empty immutable list.
		if (! (o instanceof List)) {
			return Collections.emptyList();
		} else {
			return (List<T>)o;
		}
	}
	

	@Override
	protected synchronized boolean open() throws RenderException {
		if (!inited) {
			throw new RenderException("Native library not loaded or init failed", RenderException.CODE_LIBRARY_ERROR);
		}
		this.rid = nextRid();
		log.debug("Render id is {}", rid);
		return checkReturn(Open(ofd.getAbsolutePath()));
	}
	
	
	/**
	 * Keys combine reply type and page so one map holds every pending reply; TYPE_RENDER with page
	 * 3 gives 7000003, while page -1 keeps the bare type.
	 */
	private int midKey(int type, int page) {
		return (-1 == page) ? type : type * 1000000 + page;
	}
	
	
	// the native side delivers the result through DataReply before the call returns
	private Object waitReply(int type, int page, Invoker caller) throws RenderException {
		// The native call must succeed before the reply is taken: a failed status throws, and a
		// success with no stored reply yields null from remove, which also clears the slot so no
		// stale data stays behind.
		checkOpen();
		if (checkReturn(caller.invoke())) {
			int key = midKey(type, page);
			return mediator.remove(key);
		}
		return null;
	}
	
	
	/**
	 * Swallows the RenderException after logging it and returns null, which toMap and toList then
	 * read as empty.
	 */
	private Object inform(int type, int page) {
		try {
			return waitReply(type, page, new Invoker() {
				@Override
				public int invoke() {
					return Inform(page, type);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	@Override
	public Map<String, Object> info(int page) {
		// A negative page asks for document metadata under the bare key TYPE_META; page 2 instead
		// gives key 6000002 for TYPE_PAGE_INFO.
		if (page < 0) {
			return toMap(inform(TYPE_META, -1));
		}
		return toMap(inform(TYPE_PAGE_INFO, page));
	}


	@Override
	public <T> List<T> list(Class<T> type, int page) {
		// Only annotations are fetched per page; the other model kinds use page -1, and any class
		// not listed here yields an empty list.
		if (type == OFDOutline.class) {
			return toList(inform(TYPE_OUTLINE, -1));
		} else if (type == OFDSemantic.class) {
			return toList(inform(TYPE_SEMANTIC, -1));
		} else if (type == OFDSignature.class) {
			return toList(inform(TYPE_SIGNATURE, -1));
		} else if (type == OFDBookmark.class) {
			return toList(inform(TYPE_BOOKMARK, -1));
		} else if (type == OFDAttachment.class) {
			return toList(inform(TYPE_ATTACHMENT, -1));
		} else if (type == OFDAnnotation.class) {
			if (page >= 0) {
				return toList(inform(TYPE_ANNOTATION, page));
			} else {
				log.warn("List annotation, but page index is {}", page);
			}
		}
		return Collections.emptyList();
	}


	@Override
	public boolean operate(int page, int operate, Object model) {
		try {
			checkOpen();
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
			return false;
		}
		// Only annotation and bookmark models are accepted; the native status decides the result
		// and no reply is awaited.
		int type = -1;
		if (model instanceof OFDAnnotation) {
			type = TYPE_ANNOTATION;
		} else if (model instanceof OFDBookmark) {
			type = TYPE_BOOKMARK;
		}
		if (type < 0) {
			log.warn("Unsupport operate with {}", model);
			return false;
		}
		return RET_OK == Operate(page, type, operate, model);
	}


	@Override
	public List<OFDTextLine> search(final String text, final int start, final int end, final int flag) {
		Object v = null;
		try {
			// The reply key is TYPE_SEARCH alone, whatever range and flag are given.
			v = waitReply(TYPE_SEARCH, -1, new Invoker() {
				@Override
				public int invoke() {
					return Search(text, start, end, flag);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(v);
	}


	@Override
	public void background(Color c) {
		// Does not check that a document is open and ignores the native status; a null colour
		// throws when getRGB is called.
		Background(c.getRGB());
	}


	@Override
	public boolean export(String loc, File to) {
		// A null target fails at once; missing parent directories are created first, and the
		// result of mkdirs is not checked.
		if (to == null) {
			return false;
		}
		File dir = to.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			return checkReturn(ExportEntry(loc, to.getAbsolutePath()));
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}


	@Override
	public int count() {
		try {
			// Returns 0 both when no document is open and when the native call fails with an
			// exception.
			checkOpen();
			return Count();
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return 0;
	}


	@Override
	public boolean delete(int page) {
		try {
			checkOpen();
			return checkReturn(DeletePage(page));
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}


	@Override
	public byte[] render(final int page, final float x, final float y, final float w, final float h, final float dpi) throws RenderException {
		// The lock spans both the native call and the removal of its reply, so two renders of the
		// same page cannot take each other's bytes; RenderException propagates here instead of
		// being logged.
		renderLocker.lock();
		try {
			return (byte[])waitReply(TYPE_RENDER, page, new Invoker(){
				@Override
				public int invoke() {
					return RenderPage(page, x, y, w, h, dpi);
				}
			});
		} finally {
			renderLocker.unlock();
		}
	}


	@Override
	public boolean render(final int page, File to, String type, final float x, final float y, final float w, final float h, final float dpi) throws RenderException {
		// Writes straight to the file, so no reply is awaited; to must not be null, as
		// getAbsolutePath is called on it.
		checkOpen();
		renderLocker.lock();
		try {
			return checkReturn(RenderPageTo(page, to.getAbsolutePath(), type, x, y, w, h, dpi));
		} finally {
			renderLocker.unlock();
		}
	}


	@Override
	public List<OFDGraphUnit> listUnit(final int page, final int type) {
		Object v = null;
		try {
			// The unit type goes only to the native call, so the reply key depends on the page
			// alone, for example 11000004 for page 4.
			v = waitReply(TYPE_LIST_GU, page, new Invoker(){
				@Override
				public int invoke() {
					return ListUnitAtPage(page, type);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(v);
	}


	@Override
	public OFDGraphUnit findByID(final int page, final String id) {
		Object v = null;
		try {
			v = waitReply(TYPE_FIND, page, new Invoker(){
				@Override
				public int invoke() {
					return FindUnitAtPage(page, id);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		// A failed lookup or a missing reply returns null.
		return (OFDGraphUnit)v;
	}


	@Override
	public List<OFDTextLine> select(final int page, final float x, final float y, final float w, final float h) {
		Object v = null;
		try {
			v = waitReply(TYPE_SELECT, page, new Invoker() {
				@Override
				public int invoke() {
					return SelectAtPage(page, x, y, w, h);
				}
			});
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return toList(v);
	}

	
	@Override
	public boolean save(File to) {
		try {
			checkOpen();
			// A null target passes a null path to the native Save.
			String path = (null == to) ?
					null : to.getAbsolutePath();
			return checkReturn(Save(path));
		} catch (RenderException e) {
			log.error(e.getMessage(), e);
		}
		return false;
	}
	
	@Override
	public synchronized void close() {
		// opened is cleared before the native Close, so later calls fail checkOpen; the Close
		// status is ignored, and rid and mediator are left as they are.
		if (opened) {
			opened = false;
			Close(0);
		}
	}

	
	private static native int Init(String mod);

	
	private static native int Exit();

	
	/**
	 * Translates native levels to the logger; any unlisted level, LOG_LV_DEBUG included, goes to
	 * debug.
	 */
	private static void Log(int lv, String msg) {
		switch (lv) {
		case LOG_LV_INFO: 	log.info(msg); break;
		case LOG_LV_WARN: 	log.warn(msg); break;
		case LOG_LV_ERROR: 	log.error(msg); break;
		default: 			log.debug(msg); break;
		}
	}
	
	
	private int Rid() {
		return rid;
	}
	
	private Object DataReply(int page, int type, Object data) {
		// Overwrites any reply already stored under the same type and page and returns the
		// previous one.
		return mediator.put(midKey(type, page), data);
	}
	

	@SuppressWarnings("unchecked")
	private <T> T newInstance(Package pkg, String cls) {
		cls = pkg.getName() + '.' + cls;
		try {
			Class<?> model = Class.forName(cls);
			return (T)model.newInstance();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	private <T> T NewModel(String cls) {
		// Resolves names in the package of OFDTree, while NewGraphUnit uses the package of
		// OFDText, so "OFDText" becomes com.dorvador.ofd.render.model.gu.OFDText.
		return newInstance(OFDTree.class.getPackage(), cls);
	}
	
	
	private <T> T NewGraphUnit(String cls) {
		return newInstance(OFDText.class.getPackage(), cls);
	}
	
	
	private <T> List<T> NewList() {
		return new ArrayList<>();
	}
	
	
	private <T> boolean AddToList(List<T> list, T val) {
		// A null list is ignored and reports false.
		return (null != list) && list.add(val);
	}
	
	
	private <K, V> Map<K, V> NewMap() {
		// A LinkedHashMap keeps entries in insertion order.
		return new LinkedHashMap<>();
	}
	
	
	private <K, V> V PutToMap(Map<K, V> map, K k, V v) {
		// A null map or key is ignored and returns null; otherwise the previous value for the key
		// is returned.
		return ((null == map) || (null == k)) ?
			null : map.put(k, v);
	}
	
	
	/**
	 * Looks the field up on the object's class and then on its direct superclass only, so deeper
	 * fields fail. Values are converted to the field's type: a Number becomes true only when its
	 * int value is 1, a path is built from an ExtendedGeneralPath or a string, an Integer becomes
	 * an ARGB Color, a Number becomes a long, and a string is parsed as a date with the pattern
	 * yyyy.MM.dd. Any exception is logged and returns false.
	 */
	private boolean SetValue(Object o, String prop, Object val) {
		if (o == null || prop == null) {
			log.warn("Something is NULL");
			return false;
		}
		Class<?> cls = o.getClass();
		try {
			Field f = null;
			try {
				f = cls.getDeclaredField(prop);
			} catch (NoSuchFieldException e) {
				if ((cls = cls.getSuperclass()) != null) {
					f = cls.getDeclaredField(prop);
				} else {
					throw e;
				}
			}
			if (f == null) {
				return false;
			}
			f.setAccessible(true);
			Class<?> type = f.getType();
			Object v = val;
			if ((type == Boolean.class) || (type == boolean.class)) {
				if (v instanceof Number) {
					v = (1 == ((Number) v).intValue());
				}
			} else if (type == GeneralPath.class) {
				if (v instanceof ExtendedGeneralPath) {
					v = new GeneralPath((ExtendedGeneralPath)v);
				} else if (v instanceof String) {
					v = PathUtil.toPath((String)v);
				}
			} else if ((type == Color.class) && (v instanceof Integer)) {
				v = new Color((Integer)v, true);
			} else if ((type == long.class) || (type == Long.class)) {
				v = ((Number)v).longValue();
			} else if ((type == Date.class) && (v instanceof String)) {
				v = new SimpleDateFormat("yyyy.MM.dd").parse((String)v);
			}
			f.set(o, v);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return false;
		}
		return true;
	}
	
	
	/**
	 * Searches declared methods up the superclass chain until one matches exactly or the chain
	 * ends, which gives null; a null type array means a method without parameters.
	 */
	private Method getMethod(Class<?> cls, String name, Class<?>... type) {
		if (cls == null || name == null) {
			return null;
		}
		Method m = null;
		try {
			m = cls.getDeclaredMethod(name, type);
			m.setAccessible(true);
		} catch (SecurityException e) {
			log.error(e.getMessage(), e);
			return null;
		} catch (NoSuchMethodException e) {
			return getMethod(cls.getSuperclass(), name, type);
		}
		return m;
	}
	
	
	/**
	 * A null object or property returns Boolean false rather than null; for property "name" the
	 * getter getName is tried first, then isName.
	 */
	private Object GetValue(Object o, String prop) {
		if (o == null || prop == null) {
			return false;
		}
		String n = Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		Class<?> cls = o.getClass();
		try {
			Method m = getMethod(cls, "get" + n);
			if (m == null) {
				m = getMethod(cls, "is" + n);
			}
			if (m != null) {
				Object v = m.invoke(o);
				
				// Converts values into the same plain forms SetValue accepts: a Color becomes its
				// ARGB int, a path its string form, a Boolean 1 or 0, a List an array, and a Map
				// an array of key-value pairs in iteration order.
				if (v instanceof Color) {
					v = ((Color)v).getRGB();
				} else if (v instanceof GeneralPath) {
					v = PathUtil.toString((GeneralPath)v);
				} else if (v instanceof Boolean) {
					v = ((Boolean)v) ? 1 : 0;
				} else if (v instanceof List) {
					v = ((List<?>)v).toArray();
				} else if (v instanceof Map) {
					// each entry becomes a two-element array of key and value
					Map<?, ?> map = (Map<?, ?>)v;
					Object[] arrays = new Object[map.size()];
					int i = 0;
					for (Object k: map.keySet()) {
						arrays[i++] = new Object[] {
							k, map.get(k)
						};
					}
					v = arrays;
				}
				
				return v;
			} else {
				log.error("Getter of {} at {} is not found", prop, o.getClass().getSimpleName());
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}
	
	
	private <T extends OFDTree<T>> boolean AddChild(T parent, T child) {
		if (parent == null || child == null) {
			return false;
		}
		parent.addChild(child);
		return true;
	}
	
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private boolean Add(Object parent, Object child) {
		if (parent instanceof List) {
			return AddToList((List<Object>)parent, child);
		} else if (parent instanceof OFDTree) {
			return AddChild((OFDTree)parent, (OFDTree)child);
		}
		log.error("Unsupport type of parent {}", parent);
		return false;
	}
	
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private Object CallMethod(Object self, String name, Object paramOne, Object paramTwo, Object paramThree) {
		try {
			if (self == this) {
				// known callbacks are dispatched directly, without reflection
				if ("AddToList".equals(name)) {
					return AddToList((List<Object>)paramOne, paramTwo);
				} else if ("PutToMap".equals(name)) {
					return PutToMap((Map<Object, Object>)paramOne, paramTwo, paramThree);
				} else if ("DataReply".equals(name)) {
					return DataReply((Integer)paramOne, (Integer)paramTwo, paramThree);
				} else if ("Add".equals(name)) {
					return Add(paramOne, paramTwo);
				} else if ("AddChild".equals(name)) {
					return AddChild((OFDTree)paramOne, (OFDTree)paramTwo);
				} else if ("SetValue".equals(name)) {
					return SetValue(paramOne, (String)paramTwo, paramThree);
				} else if ("GetValue".equals(name)) {
					return GetValue(paramOne, (String)paramTwo);
				}
			}
			
			Class<?> cls = self.getClass();
			
			Class<?>[] type = null;
			Object[] param = null;
			if (paramThree != null) {
				param = new Object[3];
				param[2] = paramThree;
			}
			if (paramTwo != null) {
				if (param == null) {
					param = new Object[2];
				}
				param[1] = paramTwo;
			}
			if (paramOne != null) {
				if (param == null) {
					param = new Object[1];
				}
				param[0] = paramOne;
			}
			if (param != null) {
				type = new Class[param.length];
				for (int i = 0; i < param.length; i++) {
					Object p = param[i];
					if (p != null) {
						type[i] = p.getClass();
					}
				}
			}
			Method m = getMethod(cls, name, type);
			if (m != null) {
				return m.invoke(self, param);
			} else {
				log.error("Method {} is NULL", name);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	
	/**
	 * Like the other native functions here, this returns a status compared against RET_OK.
	 */
	private native int Open(String ofd);

	
	private native int Count();

	
	private native int Background(int argb);

	
	private native int Search(String text, int start, int end, int flag);

	
	private native int ExportEntry(String entry, String to);

	
	private native int Inform(int page, int type);

	
	private native int Operate(int page, int type, int action, Object model);

	
	private native int LoadPage(int page);

	
	private native int DeletePage(int page);

	
	private native int RenderPageTo(int page, String to, 
			String type,
			float x, 
			float y, 
			float width, 
			float height, 
			float dpi);

	
	private native int RenderPage(int page, 
			float x, 
			float y, 
			float width, 
			float height, 
			float dpi);

	
	private native int SelectAtPage(int page, 
			float x, 
			float y, 
			float width, 
			float height);

	
	private native int ListUnitAtPage(int page, int type);

	
	private native int FindUnitAtPage(int page, String id);

	
	private native int ReleasePage(int page);

	
	private native int Save(String to);

	
	private native int Close(int x);
}

/*
 * Gives typed access to one kind of document item held by a `BaseRender`. Each nested subclass
 * fixes the item class and page, lists items through `render.list`, and sends add, delete and
 * modify to `render.operate` with the matching operation constant. `Bookmark` and `Annot` pass
 * edits through. `Attachment`, `Outline`, `Semantic` and `Signature` override all three edits to
 * log a warning and return false without calling the render. Only `Annot` takes a caller-supplied
 * page; every other subclass uses `PAGE_NONE`.
 */
package com.dorvador.ofd.render.util;

import com.dorvador.ofd.render.BaseRender;
import com.dorvador.ofd.render.model.OFDAnnotation;
import com.dorvador.ofd.render.model.OFDAttachment;
import com.dorvador.ofd.render.model.OFDBookmark;
import com.dorvador.ofd.render.model.OFDOutline;
import com.dorvador.ofd.render.model.OFDSemantic;
import com.dorvador.ofd.render.model.OFDSignature;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Operator<M> {
	private static Logger log = LoggerFactory.getLogger(Operator.class);
	
	protected final BaseRender render;
	/**
	 * This page is passed to every `list` and `operate` call; the document-level subclasses set it
	 * to `PAGE_NONE`.
	 */
	protected final int page;
	
	public Operator(BaseRender render, final int page) {
		this.render = render;
		this.page = page;
	}
	
	public abstract List<M> list();
	
	/**
	 * The three edit methods differ only in the operation constant; the result is whatever
	 * `render.operate` reports for this page and object.
	 */
	public boolean add(M o) {
		return render.operate(page, BaseRender.OPERATE_ADD, o);
	}
	
	public boolean delete(M o) {
		return render.operate(page, BaseRender.OPERATE_DELETE, o);
	}
	
	public boolean modify(M o) {
		return render.operate(page, BaseRender.OPERATE_MODIFY, o);
	}
	
	/**
	 * Bookmarks are document-level, and unlike the other `PAGE_NONE` subclasses they keep the
	 * inherited edit methods, so edits reach the render.
	 */
	public static class Bookmark extends Operator<OFDBookmark> {
		public Bookmark(BaseRender render) {
			super(render, BaseRender.PAGE_NONE);
		}
		@Override
		public List<OFDBookmark> list() {
			return render.list(OFDBookmark.class, page);
		}
	}
	
	/**
	 * The only operator bound to a real page, so listing and edits apply to that page's
	 * annotations alone.
	 */
	public static class Annot extends Operator<OFDAnnotation> {
		public Annot(BaseRender render, final int page) {
			super(render, page);
		}
		@Override
		public List<OFDAnnotation> list() {
			return render.list(OFDAnnotation.class, page);
		}
	}
	
	/**
	 * Listing only: each edit is logged as unsupported and returns false before the render is
	 * touched.
	 */
	public static class Attachment extends Operator<OFDAttachment> {
		public Attachment(BaseRender render) {
			super(render, BaseRender.PAGE_NONE);
		}
		@Override
		public List<OFDAttachment> list() {
			return render.list(OFDAttachment.class, page);
		}
		@Override
		public boolean add(OFDAttachment o) {
			log.warn("Attachment is unsupport add");
			return false;
		}
		@Override
		public boolean delete(OFDAttachment o) {
			log.warn("Attachment is unsupport delete");
			return false;
		}
		@Override
		public boolean modify(OFDAttachment o) {
			log.warn("Attachment is unsupport modify");
			return false;
		}
	}
	
	/**
	 * Listing only, with the same refusal of edits as attachments.
	 */
	public static class Outline extends Operator<OFDOutline> {
		public Outline(BaseRender render) {
			super(render, BaseRender.PAGE_NONE);
		}
		@Override
		public List<OFDOutline> list() {
			return render.list(OFDOutline.class, page);
		}
		@Override
		public boolean add(OFDOutline o) {
			log.warn("Outline is unsupport add");
			return false;
		}
		@Override
		public boolean delete(OFDOutline o) {
			log.warn("Outline is unsupport delete");
			return false;
		}
		@Override
		public boolean modify(OFDOutline o) {
			log.warn("Outline is unsupport modify");
			return false;
		}
	}
	
	/**
	 * Listing only; edits log a warning and return false.
	 */
	public static class Semantic extends Operator<OFDSemantic> {
		public Semantic(BaseRender render) {
			super(render, BaseRender.PAGE_NONE);
		}
		@Override
		public List<OFDSemantic> list() {
			return render.list(OFDSemantic.class, page);
		}
		@Override
		public boolean add(OFDSemantic o) {
			log.warn("Semantic is unsupport add");
			return false;
		}
		@Override
		public boolean delete(OFDSemantic o) {
			log.warn("Semantic is unsupport delete");
			return false;
		}
		@Override
		public boolean modify(OFDSemantic o) {
			log.warn("Semantic is unsupport modify");
			return false;
		}
	}
	
	/**
	 * Listing only; add, delete and modify all return false.
	 */
	public static class Signature extends Operator<OFDSignature> {
		public Signature(BaseRender render) {
			super(render, BaseRender.PAGE_NONE);
		}
		@Override
		public List<OFDSignature> list() {
			return render.list(OFDSignature.class, page);
		}
		@Override
		public boolean add(OFDSignature o) {
			log.warn("Signature is unsupport add");
			return false;
		}
		@Override
		public boolean delete(OFDSignature o) {
			log.warn("Signature is unsupport delete");
			return false;
		}
		@Override
		public boolean modify(OFDSignature o) {
			log.warn("Signature is unsupport modify");
			return false;
		}
	}
}

/*
 * Stand-in for the native OFD renderer library (libofdrender) behind
 * com.dorvador.ofd.render.impl.NativeRender. Every native of NativeRender is exported here and
 * handed to the Java stand-in com.dorvador.ofd.stub.renderer.StubRender, which reads the OFD
 * package and answers through NativeRender's own callbacks.
 */
#include <jni.h>
#include <stdarg.h>

#define STUB "com/dorvador/ofd/stub/renderer/StubRender"
#define FN(name) Java_com_dorvador_ofd_render_impl_NativeRender_##name
#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"

/* RenderException.CODE_ERROR and CODE_LIBRARY_ERROR */
#define CODE_ERROR 0
#define CODE_LIBRARY 5

static jint forward(JNIEnv *env, const char *name, const char *sig, ...)
{
	jclass cls = (*env)->FindClass(env, STUB);
	jmethodID m;
	va_list ap;
	jint r;
	if (cls == NULL) {
		(*env)->ExceptionClear(env);
		return CODE_LIBRARY;
	}
	m = (*env)->GetStaticMethodID(env, cls, name, sig);
	if (m == NULL) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, cls);
		return CODE_LIBRARY;
	}
	va_start(ap, sig);
	r = (*env)->CallStaticIntMethodV(env, cls, m, ap);
	va_end(ap);
	(*env)->DeleteLocalRef(env, cls);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		return CODE_ERROR;
	}
	return r;
}

JNIEXPORT jint JNICALL FN(Init)(JNIEnv *env, jclass cls, jstring mod)
{
	return forward(env, "init", "(Ljava/lang/Class;" S ")I", cls, mod);
}

JNIEXPORT jint JNICALL FN(Exit)(JNIEnv *env, jclass cls)
{
	return forward(env, "exit", "()I");
}

JNIEXPORT jint JNICALL FN(Open)(JNIEnv *env, jobject self, jstring ofd)
{
	return forward(env, "open", "(" O S ")I", self, ofd);
}

JNIEXPORT jint JNICALL FN(Count)(JNIEnv *env, jobject self)
{
	return forward(env, "count", "(" O ")I", self);
}

JNIEXPORT jint JNICALL FN(Background)(JNIEnv *env, jobject self, jint argb)
{
	return forward(env, "background", "(" O "I)I", self, argb);
}

JNIEXPORT jint JNICALL FN(Search)(JNIEnv *env, jobject self, jstring text, jint start, jint end, jint flag)
{
	return forward(env, "search", "(" O S "III)I", self, text, start, end, flag);
}

JNIEXPORT jint JNICALL FN(ExportEntry)(JNIEnv *env, jobject self, jstring entry, jstring to)
{
	return forward(env, "exportEntry", "(" O S S ")I", self, entry, to);
}

JNIEXPORT jint JNICALL FN(Inform)(JNIEnv *env, jobject self, jint page, jint type)
{
	return forward(env, "inform", "(" O "II)I", self, page, type);
}

JNIEXPORT jint JNICALL FN(Operate)(JNIEnv *env, jobject self, jint page, jint type, jint action, jobject model)
{
	return forward(env, "operate", "(" O "III" O ")I", self, page, type, action, model);
}

JNIEXPORT jint JNICALL FN(LoadPage)(JNIEnv *env, jobject self, jint page)
{
	return forward(env, "loadPage", "(" O "I)I", self, page);
}

JNIEXPORT jint JNICALL FN(DeletePage)(JNIEnv *env, jobject self, jint page)
{
	return forward(env, "deletePage", "(" O "I)I", self, page);
}

JNIEXPORT jint JNICALL FN(RenderPageTo)(JNIEnv *env, jobject self, jint page, jstring to, jstring type,
		jfloat x, jfloat y, jfloat w, jfloat h, jfloat dpi)
{
	return forward(env, "renderPageTo", "(" O "I" S S "FFFFF)I", self, page, to, type, x, y, w, h, dpi);
}

JNIEXPORT jint JNICALL FN(RenderPage)(JNIEnv *env, jobject self, jint page,
		jfloat x, jfloat y, jfloat w, jfloat h, jfloat dpi)
{
	return forward(env, "renderPage", "(" O "IFFFFF)I", self, page, x, y, w, h, dpi);
}

JNIEXPORT jint JNICALL FN(SelectAtPage)(JNIEnv *env, jobject self, jint page,
		jfloat x, jfloat y, jfloat w, jfloat h)
{
	return forward(env, "selectAtPage", "(" O "IFFFF)I", self, page, x, y, w, h);
}

JNIEXPORT jint JNICALL FN(ListUnitAtPage)(JNIEnv *env, jobject self, jint page, jint type)
{
	return forward(env, "listUnitAtPage", "(" O "II)I", self, page, type);
}

JNIEXPORT jint JNICALL FN(FindUnitAtPage)(JNIEnv *env, jobject self, jint page, jstring id)
{
	return forward(env, "findUnitAtPage", "(" O "I" S ")I", self, page, id);
}

JNIEXPORT jint JNICALL FN(ReleasePage)(JNIEnv *env, jobject self, jint page)
{
	return forward(env, "releasePage", "(" O "I)I", self, page);
}

JNIEXPORT jint JNICALL FN(Save)(JNIEnv *env, jobject self, jstring to)
{
	return forward(env, "save", "(" O S ")I", self, to);
}

JNIEXPORT jint JNICALL FN(Close)(JNIEnv *env, jobject self, jint x)
{
	return forward(env, "close", "(" O "I)I", self, x);
}

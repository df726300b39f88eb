/*
 * Stand-in for libjcsdk, the native callback SDK (not served by any registry): JNI for the native
 * methods of talvimex.sip.utils.INativeInterface that the Java code calls (not getCallLog, getDomain).
 * The platform's address is the Java system property jcsdk.url. Every request method posts its
 * arguments, named as MyCallBack passes them, to <jcsdk.url>/webapi/<method>.jsp through the static
 * INativeInterface.doPost(url, "[name,value];[name,value]...") and returns its reply.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(name) JNIEXPORT jstring JNICALL Java_talvimex_sip_utils_INativeInterface_##name
typedef jstring S;

static jstring base(JNIEnv *env)
{
	jclass cls = (*env)->FindClass(env, "java/lang/System");
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, (*env)->NewStringUTF(env, "jcsdk.url"));
}

/* Appends the text of s ("" for null) to f. */
static void put(JNIEnv *env, FILE *f, jstring s)
{
	if (s == NULL)
		return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	fputs(c, f);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring str(JNIEnv *env, FILE *f, char **buf)
{
	fclose(f);
	jstring r = (*env)->NewStringUTF(env, *buf);
	free(*buf);
	return r;
}

/* names: comma-separated field names, one for each jstring that follows. */
static jstring post(JNIEnv *env, const char *method, const char *names, ...)
{
	char *buf;
	size_t len;
	FILE *f = open_memstream(&buf, &len);
	put(env, f, base(env));
	fprintf(f, "/webapi/%s.jsp", method);
	jstring url = str(env, f, &buf);

	f = open_memstream(&buf, &len);
	va_list ap;
	va_start(ap, names);
	for (const char *n = names; *n; ) {
		size_t k = strcspn(n, ",");
		fprintf(f, "%s[%.*s,", n == names ? "" : ";", (int) k, n);
		put(env, f, va_arg(ap, jstring));
		fputc(']', f);
		n += k + (n[k] == ',');
	}
	va_end(ap);
	jstring im = str(env, f, &buf);

	jclass cls = (*env)->FindClass(env, "talvimex/sip/utils/INativeInterface");
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "doPost", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, cls, mid, url, im);
}

/* <jcsdk.url>/webapi/<page>?userid=<number>&amount=<amount> */
static jstring page(JNIEnv *env, const char *name, S number, S amount)
{
	char *buf;
	size_t len;
	FILE *f = open_memstream(&buf, &len);
	put(env, f, base(env));
	fprintf(f, "/webapi/%s?userid=", name);
	put(env, f, number);
	fputs("&amount=", f);
	put(env, f, amount);
	return str(env, f, &buf);
}

F(getUrl)(JNIEnv *e, jobject o, S x) { return base(e); }
F(getSignKey)(JNIEnv *e, jobject o, S x) { return x; }
F(rechargeAlipay)(JNIEnv *e, jobject o, S url, S number, S amount, S sign) { return page(e, "alipay.jsp", number, amount); }
F(rechargeYB)(JNIEnv *e, jobject o, S url, S number, S amount, S sign) { return page(e, "yb.jsp", number, amount); }

F(getCode)(JNIEnv *e, jobject o, S url, S number, S sign)
{ return post(e, "getCode", "number,sign", number, sign); }
F(register)(JNIEnv *e, jobject o, S url, S number, S password, S agent, S recom, S code, S ext, S sign)
{ return post(e, "register", "number,password,agent,recom,code,ext,sign", number, password, agent, recom, code, ext, sign); }
F(login)(JNIEnv *e, jobject o, S url, S number, S password, S sign)
{ return post(e, "login", "number,password,sign", number, password, sign); }
F(makeCall)(JNIEnv *e, jobject o, S url, S caller, S callee, S md5, S sign)
{ return post(e, "makeCall", "caller,callee,md5,sign", caller, callee, md5, sign); }
F(getBalance)(JNIEnv *e, jobject o, S url, S number, S sign)
{ return post(e, "getBalance", "number,sign", number, sign); }
F(recharge)(JNIEnv *e, jobject o, S url, S number, S cardno, S cardpwd, S sign)
{ return post(e, "recharge", "number,cardno,cardpwd,sign", number, cardno, cardpwd, sign); }
F(rechargeMobile)(JNIEnv *e, jobject o, S url, S number, S type, S amount, S cardno, S cardpwd, S sign)
{ return post(e, "rechargeMobile", "number,type,amount,cardno,cardpwd,sign", number, type, amount, cardno, cardpwd, sign); }
F(getPwd)(JNIEnv *e, jobject o, S number, S check, S sign)
{ return post(e, "getPwd", "number,check,sign", number, check, sign); }
F(changePassword)(JNIEnv *e, jobject o, S url, S number, S oldpwd, S newpwd, S sign)
{ return post(e, "changePassword", "number,oldpwd,newpwd,sign", number, oldpwd, newpwd, sign); }
F(getSMSText)(JNIEnv *e, jobject o, S url, S number, S sign)
{ return post(e, "getSMSText", "number,sign", number, sign); }
F(getUpdate)(JNIEnv *e, jobject o, S url, S app, S sign)
{ return post(e, "getUpdate", "app,sign", app, sign); }

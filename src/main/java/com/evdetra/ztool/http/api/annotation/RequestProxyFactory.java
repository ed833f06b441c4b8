/*
 * Turns an annotated interface into an HTTP client through a JDK dynamic proxy. Each interface
 * call builds a fresh HttpRequest from the method's request annotation and adds headers from
 * Headers. It then walks every parameter annotation to add query pairs, body text, upload parts,
 * headers or response-header sinks. The given interceptor is attached, and the request is sent
 * only when the return type accepts a String or is byte[].
 */
package com.evdetra.ztool.http.api.annotation;

import com.evdetra.ztool.KeyValue;
import com.evdetra.ztool.data.ValueHolder;
import com.evdetra.ztool.http.HttpRequest;
import com.evdetra.ztool.http.ParamFactory;
import com.evdetra.ztool.http.RequestInterceptor;
import com.evdetra.ztool.http.UploadPart;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public final class RequestProxyFactory {
    
    
    /**
     * 返回一个接口动态实现类
     * @param cls 接口类型
     * @param interceptor 用于控制请求拦截参数
     * @return 动态代理类型
     */
    public static <T> T create(Class<T> cls, RequestInterceptor interceptor) {
        return (T)Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] {cls}, new InvocationHandler() {
            
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                HttpRequest request = null;
                // Object's own methods send nothing: equals is identity, hashCode and toString are
                // the handler's.
                if(method.getDeclaringClass() == Object.class)
                    return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                
                // 方法注解处理
                GetRequest get = method.getAnnotation(GetRequest.class);
                // Annotations are checked in the order Get, Post, Head, and each one creates a new
                // request. On a method with several, the last found wins: HEAD over POST over GET.
                if(get!=null){
                    request = new HttpRequest(get.url());
                    request.requestMode = 0;
                }
                
                PostRequest post = method.getAnnotation(PostRequest.class);
                if(post!=null){
                    request = new HttpRequest(post.url());
                    if(post.multipart()){
                        request.requestMode = 2;    
                    }else{
                        request.requestMode = 1;
                    }
                    // A bodyType of 11 also changes how EncodedParam parameters are used below.
                    request.bodyType = post.bodyType();
                }
                
                HeadRequest head = method.getAnnotation(HeadRequest.class);
                if(head!=null){
                    request = new HttpRequest(head.url());
                    request.requestMode = 3;
                }
                // Without a request annotation nothing is sent.
                if(request == null)
                    return null;
                
                Headers headers = method.getAnnotation(Headers.class);
                if(headers!=null){
                    for (String header : headers.headers()) {
                        // Exactly one colon is required. "Accept: text/html" gives the name
                        // "Accept" and the value " text/html" with its leading space kept, while
                        // "X:a:b" splits into three pieces and is dropped.
                        String[] split = header.split(":");
                        if(split.length==2){
                            request.addHeaders(ParamFactory.newParam(split[0], split[1]));
                        }
                    }
                }
                
                Class<?>[] parameterTypes = method.getParameterTypes();
                Annotation[][] annotations = method.getParameterAnnotations();
                
                // 函数参数注解处理
                for (int i = 0; i < parameterTypes.length; i++) {
                    Class<?> type = parameterTypes[i];
                    
                    // Every annotation on the parameter is checked in order; a break ends this
                    // loop for that parameter.
                    for (Annotation annotation : annotations[i]) {
                        if(annotation instanceof EncodedParam){
                            EncodedParam param = (EncodedParam) annotation;
                            // Only String and primitive parameters are turned into text. A boxed
                            // type such as Integer matches none of the branches below and is
                            // dropped. Null values are skipped.
                            if(String.class.isAssignableFrom(type)||type.isPrimitive()){
                                if(args[i]!=null){
                                    // With bodyType 11 the value becomes the whole body text, and
                                    // a later parameter of this kind replaces it.
                                    if(request.bodyType==11) {
                                        //如果是body类型
                                        request.bodyText = ""+args[i];
                                        break;
                                    }
                                    // The encoded form uses UTF-8 for both name and value, so name
                                    // q with value "a b" is sent as q=a+b.
                                    request.addQuery(param.encoded() ? new KeyValue[] {ParamFactory.newEncodedParam(param.name(), ""+args[i], "UTF-8")} : new KeyValue[] {ParamFactory.newParam(param.name(), ""+args[i])});
                                }
                                break;
                            } else if(UploadPart.class.isAssignableFrom(type)){
                                // Upload parts are collected in parameter order, which is also the
                                // order in which they are written.
                                request.parts.add((UploadPart) args[i]);
                            } else if(KeyValue.class.isAssignableFrom(type)){
                                // KeyValue pairs are added exactly as passed, with no encoding.
                                request.addQuery((KeyValue) args[i]);
                            } else if(KeyValue[].class.isAssignableFrom(type)){
                                request.addQuery((KeyValue[]) args[i]);
                            }
                        }else if(annotation instanceof RawParam){
                            // RawParam becomes a request header, not a query pair, and its value
                            // is sent unencoded.
                            RawParam rp = (RawParam) annotation;
                            if(args[i]!=null)
                                request.addHeaders(ParamFactory.newParam(rp.name(), ""+args[i]));
                        }else if(annotation instanceof MapParam){
                            MapParam mp = (MapParam) annotation;
                            if(args[i] instanceof Map){
                                // A Map parameter receives every response header as a
                                // name-to-value-list entry; if several Map parameters are given,
                                // the last one wins.
                                request.headerSink = (Map)args[i];
                            }else if(args[i] instanceof ValueHolder){
                                String key = mp.name();
                                int index = mp.index();
                                // For example, name Set-Cookie with index 1 registers
                                // "Set-Cookie-1", which is filled with the second Set-Cookie
                                // value.
                                request.headerValues.put(key+"-"+index, (ValueHolder) args[i]);
                            }
                        }
                    }
                }
                if(request != null)
                    request.interceptor = interceptor;
                
                //代理对象处理
                if(request != null){
                    // A return type that accepts a String, such as String, CharSequence or Object,
                    // gets the UTF-8 body text, and byte[] gets the raw bytes. For any other type,
                    // void included, the request is built but never sent, and null is returned.
                    Class<?> returnType = method.getReturnType();
                    if(returnType.isAssignableFrom(String.class)){
                        return request.asString("UTF-8");
                    }else if(returnType.isAssignableFrom(byte[].class)) {
                        return request.asBytes();
                    }
                }
                return null;
            }
        });
    }
}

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
        // Every call builds a new HttpRequest, so calls share no request state.
        return (T)Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[] {cls}, new InvocationHandler() {
            
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                HttpRequest request = null;
                // Object's own methods send nothing: equals is identity, hashCode and toString are
                // the handler's.
                if(method.getDeclaringClass() == Object.class)
                    return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                
                // 方法注解处理
                GetRequest gr = method.getAnnotation(GetRequest.class);
                if(gr!=null){
                    request = new HttpRequest(gr.url());
                    request.requestMode = 0;
                }
                
                // When several request annotations are present the later check wins: Head over
                // Post over Get.
                PostRequest pr = method.getAnnotation(PostRequest.class);
                if(pr!=null){
                    request = new HttpRequest(pr.url());
                    if(pr.multipart()){
                        request.requestMode = 2;    
                    }else{
                        request.requestMode = 1;
                    }
                    request.bodyType = pr.bodyType();
                }
                
                HeadRequest hr = method.getAnnotation(HeadRequest.class);
                if(hr!=null){
                    request = new HttpRequest(hr.url());
                    request.requestMode = 3;
                }
                // Without a request annotation nothing is sent.
                if(request == null)
                    return null;
                
                Headers h = method.getAnnotation(Headers.class);
                if(h!=null){
                    String[] hs = h.headers();
                    for (String a : hs) {
                        // "Accept:text/plain" gives name "Accept"; a value with its own colon,
                        // such as a URL, is dropped.
                        String[] split = a.split(":");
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
                    
                    Annotation[] aas = annotations[i];
                    for (Annotation annotation : aas) {
                        if(annotation instanceof EncodedParam){
                            EncodedParam og = (EncodedParam) annotation;
                            // Primitives arrive boxed, and ""+arg turns int 5 into "5"; null
                            // arguments are skipped.
                            if(String.class.isAssignableFrom(type)||type.isPrimitive()){
                                if(args[i]!=null){
                                    // The last such parameter sets the body and adds no query
                                    // entry.
                                    if(request.bodyType==11) {
                                        //如果是body类型
                                        request.bodyText = ""+args[i];
                                        // Stops looking at further annotations on this parameter.
                                        break;
                                    }
                                    request.addQuery(og.encoded() ? new KeyValue[] {ParamFactory.newEncodedParam(og.name(), ""+args[i], "UTF-8")} : new KeyValue[] {ParamFactory.newParam(og.name(), ""+args[i])});
                                }
                                break;
                            } else if(UploadPart.class.isAssignableFrom(type)){
                                UploadPart bp = (UploadPart) args[i];
                                request.parts.add(bp);
                            } else if(KeyValue.class.isAssignableFrom(type)){
                                request.addQuery((KeyValue) args[i]);
                            } else if(KeyValue[].class.isAssignableFrom(type)){
                                request.addQuery((KeyValue[]) args[i]);
                            }
                        }else if(annotation instanceof RawParam){
                            RawParam rp = (RawParam) annotation;
                            if(args[i]!=null)
                                request.addHeaders(ParamFactory.newParam(rp.name(), ""+args[i]));
                        }else if(annotation instanceof MapParam){
                            MapParam rp = (MapParam) annotation;
                            // Receives every response header, keyed by name.
                            if(args[i] instanceof Map){
                                request.headerSink = (Map)args[i];
                            }else if(args[i] instanceof ValueHolder){
                                String key = rp.name();
                                int index = rp.index();
                                request.headerValues.put(key+"-"+index, (ValueHolder) args[i]);
                            }
                        }
                    }
                }
                if(request != null)
                    request.interceptor = interceptor;
                
                //代理对象处理
                if(request != null){
                    Class<?> returnType = method.getReturnType();
                    // An Object return type also matches here. Other return types, including void,
                    // return null and send nothing.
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

/*
 * Wraps one script function given as a name, formal parameter text and body. init joins these into
 * a function source, stores it as the class name and compiles it with Rhino in the parent scope,
 * using the security context from support when there is one. call runs the compiled function with
 * the calling context's object as this and translates the result back. Both methods take a Rhino
 * Context from a ScriptContext and release it in finally.
 */
package com.sun.javascript;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.SecuritySupport;

public class FunctionObject implements Init, Call
    {
    private static final boolean debug = false;

    private ObjectType parent;
    private String name;
    private String formals;
    private String body;
    private SecuritySupport support;
    /**
     * Null until init compiles it and again after destroy; while it is null, call returns
     * undefined.
     */
    private Function imp;
    
    // Constructor for executing code with
    // no string/name association.
    public FunctionObject(ObjectType parent, String formals, String body, SecuritySupport support)
        { this(parent, "", formals, body, support); }

    public FunctionObject(ObjectType parent, String name, String formals, String body, SecuritySupport support)
        {
        this.parent = parent;
        this.name = name;
        this.formals = formals;
        this.body = body;
        this.support = support;
        }

    public void init(ObjectType object)
        {
            object._initialized_ = true;
        object.setParentScope(parent);
        // The parent serves as both the enclosing scope and the this value recorded on the object.
        object._this_ = parent;
        object._call_ = this;

        // set class name (also used as the compiled source)
        String className = "function " + name + " ( " + formals + " ) { " + body + " }";
        object._classname_ = className;

        ScriptContext        context = new ScriptContext(object, support);
        Context                  stx = null;
        try {
            stx = context.getContext();
            Object secContext = null;
            if(support != null)
                { secContext = ((JavaScriptSecuritySupport) support).getCurrentSecurityContext(); }

            // compile script
            imp = stx.compileFunction(parent, className, name, 0, secContext);
            }
        finally {
            // The release runs only when getContext succeeded, so a failed acquire is not
            // released.
            if(stx != null)
                { context.releaseContext(); }
        }
        }
        
    public void destroy(ObjectType object){
    imp = null;
    }
    
    /**
     * Synchronized so that only one call runs on an instance at a time. Null args are passed to
     * the function as a null argument array.
     */
    public synchronized ValueType call(ScriptContext context, ListType args) throws JavaScriptException {
    ValueType result = UndefinedType.undefinedValue;

    if(imp != null){
        Context        stx = null;
        try {
        stx = context.getContext();
        Object[] jargs = args == null ? null : args.translate();
        Object res = imp.call(stx, context.getObject(), parent, jargs);
        result = Translator.translate(res, parent);
        }
    finally {
        if(stx != null)
            { context.releaseContext(); }
    }
    }
    return result;
    }
    }

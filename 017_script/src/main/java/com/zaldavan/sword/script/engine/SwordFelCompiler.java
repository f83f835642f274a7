/*
 * Compiles Fel-generated Java source in memory with the system javac and loads the resulting
 * Expression class from one shared class loader. The file manager sends every output class file
 * into the sibling source object and registers it with the loader under the class name. That
 * registration lets compile load the class as soon as the task succeeds.
 */
package com.zaldavan.sword.script.engine;

import com.greenpineyu.fel.Expression;
import com.greenpineyu.fel.compile.FelCompiler;
import com.greenpineyu.fel.compile.FelCompilerClassloader;
import com.greenpineyu.fel.compile.FelJavaFileObject;
import com.greenpineyu.fel.compile.JavaSource;
import com.greenpineyu.fel.exception.CompileException;

import java.util.Collections;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.ToolProvider;

/**
 * Fel的FelCompiler16只把URLClassLoader的URL交给javac作类路径，Java 9起应用类加载器不是URLClassLoader，
 * 类路径为空，编译失败；本编译器同FelCompiler16，但使用javac的默认类路径(java.class.path)
 */
class SwordFelCompiler implements FelCompiler {

	/**
	 * ToolProvider returns null when the runtime has no compiler, in which case building the file
	 * manager below fails.
	 */
	private final JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
	/**
	 * Parented by this class's loader so generated expressions can reach the application classes.
	 */
	private final FelCompilerClassloader loader = new FelCompilerClassloader(SwordFelCompiler.class.getClassLoader());
	// The class file is written into the source object, as FelCompiler16 does.
	private final JavaFileManager files = new ForwardingJavaFileManager<JavaFileManager>(javac.getStandardFileManager(null, null, null)) {
		@Override
		public JavaFileObject getJavaFileForOutput(Location location, String name, JavaFileObject.Kind kind, FileObject sibling) {
			loader.add(name, sibling);
			return (JavaFileObject) sibling;
		}
	};

	@Override
	public synchronized Expression compile(JavaSource src) {
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		JavaFileObject source = new FelJavaFileObject(src.getSimpleName(), src.getSource());
		// Null options leave javac on its default class path; on failure the message carries the
		// source and every diagnostic.
		if (!javac.getTask(null, files, diagnostics, null, null, Collections.singletonList(source)).call()) {
			throw new CompileException(src.getSource() + "\n" + diagnostics.getDiagnostics());
		}
		try {
			// Each compile returns a new instance made with the generated class's no-argument
			// constructor.
			return (Expression) loader.loadClass(src.getName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new CompileException(src.getName(), ex);
		}
	}
}

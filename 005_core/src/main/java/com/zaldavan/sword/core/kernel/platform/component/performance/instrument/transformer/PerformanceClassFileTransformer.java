/*
 * Decides, for each class being loaded or redefined, whether to rewrite its bytecode with timing
 * probes. transform returns the original bytes for classes under built-in package prefixes and for
 * classes that do not fully match the optional regex. Other classes go to addProbe, which also
 * skips a class if its direct superclass or a directly declared interface is in innerClassFilter.
 * Any remaining class is run through PerformanceClassVisitor into a ClassWriter that recomputes
 * frames. That writer finds common superclasses by reading class files through the loader, not by
 * loading classes.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.transformer;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.platform.component.service.AbsSwordServiceProxy;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.Set;

/**
 * ClassFileTransformer类，负责实现类转换操作，当类发送load或redefine时，此类负责对类进行处理，addProbe方法中可以设置是否拦截该类
 */
public class PerformanceClassFileTransformer implements ClassFileTransformer{
	
	/**
	 * Null when no filter is configured; otherwise it holds the first entry of
	 * innerPackageFilters, the framework's own performance package.
	 */
	private final String innerPackageFilter;	
	/**
	 * Prefixes use internal slash form and are tested with startsWith, so "java" also matches
	 * every name under "javax".
	 */
	private final String[] innerPackageFilters = new String[]{"com/zaldavan/sword/core/kernel/platform/component/performance/", "java", "javax", "jrockit", "sun", "sunw", "com/sun", "com/ibm", "org/omg"};
	
	private final Set<String> innerClassFilter = new HashSet<String>(4){
		private static final long serialVersionUID = 375436867984148666L;
		{
		// Stored in slash form because addProbe compares them with names read straight from the
		// class file.
		add(AbsSwordServiceProxy.class.getName().replace('.', '/'));
		add(IValueObject.class.getName().replace('.', '/'));
		}
	};
	private final String filter;//可配置的匹配表达式
	public PerformanceClassFileTransformer(String filter) {
		// Empty, ".*" and ".+" count as no filter, because they would match every non-empty name;
		// every class that gets past the prefix step then reaches addProbe.
		if(filter != null && !filter.equals("") && !filter.equals(".*") && !filter.equals(".+"))
			this.filter = filter;
		else
			this.filter = null;
		if(this.filter == null)
			innerPackageFilter = null;
		else
			innerPackageFilter = this.innerPackageFilters[0];
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
		//内置框架类和java类库不注入探针
		if(innerPackageFilter != null && className.startsWith(innerPackageFilter))
			return classfileBuffer;
		for (String packageHead: innerPackageFilters) {
			if(className.startsWith(packageHead))
				return classfileBuffer;
		}
		//匹配过滤表达式，未配置表达式时处理所有类
		if(filter != null && !className.matches(filter))
			return classfileBuffer;
		// Reached only if no prefix matched and any configured filter matched the whole name: with
		// filter "com/app/.*", "com/app/Foo" gets here and "org/lib/Bar" is returned unchanged.
		return addProbe(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
	}
	
	private byte[] addProbe(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer){
		ClassReader cr = new ClassReader(classfileBuffer);
		//不处理AbsSwordServiceProxy子类
		if(this.innerClassFilter.contains(cr.getSuperName()))
			return classfileBuffer;
		//不处理实现IValueObject接口的类
		for (String interfc: cr.getInterfaces()) {
			// Only the direct superclass and directly declared interfaces are checked, so a class
			// two levels below AbsSwordServiceProxy is still probed.
			if(this.innerClassFilter.contains(interfc))
				return classfileBuffer;
		}
		//自动计算栈帧、栈的大小和局部变量表的大小
		// COMPUTE_FRAMES is needed because the probes add branches, so stack map frames must be
		// rebuilt; the common super classes are read from the class files, since loading a class
		// here clashes with other threads defining it.
		ClassWriter cw = new ClassWriter(cr, ClassWriter.COMPUTE_FRAMES) {
			@Override
			protected String getCommonSuperClass(String type1, String type2) {
				// Collects type1 and all its ancestors, then walks up from type2 and returns the
				// first type already collected; for ArrayList and LinkedList the walks meet at
				// java/util/AbstractList.
				final Set<String> supers1 = new HashSet<String>();
				for (String type = type1; type != null; type = superName(loader, type)) {
					supers1.add(type);
				}
				for (String type = type2; type != null; type = superName(loader, type)) {
					if (supers1.contains(type))
						return type;
				}
				// Reached when the chains never meet, for example when an interface is involved
				// (its chain stops at itself) or a class file is not found.
				return "java/lang/Object";
			}
		};
		// cr.accept drives the parse through the visitor into cw, and toByteArray returns the
		// rewritten class.
		PerformanceClassVisitor cv = new PerformanceClassVisitor(className, cw);
		//用来解析类的内容
		cr.accept(cv, 262144);
		return cw.toByteArray();
	}

	/**
	 * The super class of a class read from its class file, null for Object, interfaces and classes
	 * not found.
	 */
	private static String superName(ClassLoader loader, String type) {
		// A null loader means the bootstrap loader, so the system loader's resources are searched
		// instead; try-with-resources closes the stream.
		try (InputStream in = loader == null ? ClassLoader.getSystemResourceAsStream(type + ".class")
				: loader.getResourceAsStream(type + ".class")) {
			if (in == null)
				return null;
			final ClassReader reader = new ClassReader(in);
			// Null for an interface ends the ancestor walk there; Object also yields null because
			// it has no superclass.
			return (reader.getAccess() & Opcodes.ACC_INTERFACE) != 0 ? null : reader.getSuperName();
		} catch (IOException e) {
			// A read error ends the walk the same way a missing class does.
			return null;
		}
	}

	
}

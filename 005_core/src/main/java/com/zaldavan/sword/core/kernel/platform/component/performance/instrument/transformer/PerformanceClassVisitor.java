/*
 * Class visitor that passes a class through to a ClassWriter and wraps the visitor of every method
 * with bytecode in a PerformanceMethodVisitor. The wrapper is given the class name, the method
 * name and the descriptor, so each probe is tied to one method.
 */
package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.transformer;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * ClassVisitor类，为类中每个有代码的方法(构造器和静态初始化块除外)注入性能探针
 */
public class PerformanceClassVisitor extends ClassVisitor {

	private final String className;

	public PerformanceClassVisitor(String className, ClassWriter cw) {
		// ASM9 so that classes with nest, record or permitted-subclass attributes can be read.
		super(Opcodes.ASM9, cw);
		this.className = className;
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
		// Constructors and static initializers (names beginning with "<"), abstract and native
		// methods, and methods whose visitor is null are returned unwrapped, so they receive no
		// probe.
		if (mv == null || name.startsWith("<") || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0) {
			return mv;
		}
		return new PerformanceMethodVisitor(className, name, desc, mv);
	}
}

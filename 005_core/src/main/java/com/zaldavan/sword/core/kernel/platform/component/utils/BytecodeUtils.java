/*
 * Helpers for generating a class with ASM. createClassWriter starts a public class, methodBegin
 * opens a public method through a LocalVariablesSorter, and methodEnd returns an object from a
 * local variable and closes the method. ClassWriterUtil.visitEnd then adds a no-argument
 * constructor if one was requested and returns the bytes. Calls must come in this order: begin the
 * class, write its methods, then end the class.
 */
package com.zaldavan.sword.core.kernel.platform.component.utils;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.LocalVariablesSorter;

/**
 * 用ASM生成类字节码的工具方法
 */
public class BytecodeUtils {

	/**
	 * 包装ClassWriter：经getVisitor()写入类的内容，visitEnd()结束并返回字节码
	 */
	public static class ClassWriterUtil {
		private final ClassWriter cw;
		private final ClassVisitor visitor;
		private final boolean createDefaultConstructor;
		private String superName;

		/**
		 * @param createDefaultConstructor
		 *            是否在visitEnd()时生成调用父类无参构造器的public无参构造器
		 */
		public ClassWriterUtil(ClassWriter cw, boolean createDefaultConstructor) {
			this.cw = cw;
			this.createDefaultConstructor = createDefaultConstructor;
			// The wrapper records the superclass name from visit, so visitEnd can call the right
			// super constructor; visit must therefore come before visitEnd.
			this.visitor = new ClassVisitor(Opcodes.ASM9, cw) {
				@Override
				public void visit(int version, int access, String name, String signature, String superName,
						String[] interfaces) {
					ClassWriterUtil.this.superName = superName;
					super.visit(version, access, name, signature, superName, interfaces);
				}
			};
		}

		public ClassVisitor getVisitor() {
			return visitor;
		}

		/**
		 * 结束类的写入
		 * 
		 * @return 类的字节码
		 */
		public byte[] visitEnd() {
			// The constructor only loads this and calls the superclass's no-argument constructor.
			// The superclass must have an accessible one, or the generated class fails when it is
			// loaded or instantiated.
			if (createDefaultConstructor) {
				MethodVisitor mv = visitor.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
				mv.visitCode();
				mv.visitVarInsn(Opcodes.ALOAD, 0);
				mv.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
				mv.visitInsn(Opcodes.RETURN);
				// Zero placeholders work because the writer from createClassWriter uses
				// COMPUTE_FRAMES, which also makes ASM compute the real maximum stack and local
				// sizes.
				mv.visitMaxs(0, 0);
				mv.visitEnd();
			}
			visitor.visitEnd();
			return cw.toByteArray();
		}
	}

	/**
	 * 开始一个public类，自动计算栈帧，结束时生成public无参构造器
	 * 
	 * @param className
	 *            类的内部名，如"a/b/C"
	 * @param superName
	 *            父类的内部名
	 */
	public static ClassWriterUtil createClassWriter(String className, String superName) {
		ClassWriterUtil cwu = new ClassWriterUtil(new ClassWriter(ClassWriter.COMPUTE_FRAMES), true);
		// Class file version 1.8 with ACC_SUPER. Calling visit here also stores superName in the
		// wrapper for the constructor that visitEnd adds.
		cwu.getVisitor().visit(Opcodes.V1_8, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, className, null, superName, null);
		return cwu;
	}

	/**
	 * 开始一个public方法，代码由调用者自visitCode()写起
	 */
	public static LocalVariablesSorter methodBegin(ClassWriterUtil cwu, String name, String descriptor) {
		MethodVisitor mv = cwu.getVisitor().visitMethod(Opcodes.ACC_PUBLIC, name, descriptor, null, null);
		// The sorter places new locals after the method's arguments. With this overload the caller
		// must call visitCode itself before writing instructions.
		return new LocalVariablesSorter(Opcodes.ACC_PUBLIC, descriptor, mv);
	}

	/**
	 * 开始一个public方法并开始其代码
	 * 
	 * @param exceptions
	 *            声明抛出的异常类的内部名，可为null
	 */
	public static LocalVariablesSorter methodBegin(ClassWriterUtil cwu, String name, String descriptor, String[] exceptions) {
		MethodVisitor mv = cwu.getVisitor().visitMethod(Opcodes.ACC_PUBLIC, name, descriptor, null, exceptions);
		LocalVariablesSorter lvs = new LocalVariablesSorter(Opcodes.ACC_PUBLIC, descriptor, mv);
		// Unlike the overload without exceptions, this one has already started the code, so the
		// caller writes instructions straight away.
		lvs.visitCode();
		return lvs;
	}

	/**
	 * 返回局部变量varIndex中的对象并结束方法
	 */
	public static void methodEnd(LocalVariablesSorter lvs, int varIndex) {
		// Loads the reference in the given slot and returns it, so the method's return type must
		// be a reference type.
		lvs.visitVarInsn(Opcodes.ALOAD, varIndex);
		lvs.visitInsn(Opcodes.ARETURN);
		lvs.visitMaxs(0, 0);
		lvs.visitEnd();
	}
}

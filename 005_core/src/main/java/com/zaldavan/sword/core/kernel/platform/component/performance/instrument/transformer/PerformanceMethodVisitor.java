package com.zaldavan.sword.core.kernel.platform.component.performance.instrument.transformer;

import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfo;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceInfoManager;
import com.zaldavan.sword.core.kernel.platform.component.performance.instrument.runtime.PerformanceProber;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * MethodVisitor类，负责在方法入口及返回前注入性能探针
 */
public class PerformanceMethodVisitor extends MethodVisitor implements Opcodes{
	
	/**
	 * Internal names with slashes, as GETSTATIC and INVOKESTATIC require for the owner.
	 */
	private static final String PROBER_CLASS = PerformanceProber.class.getName().replace('.', '/');//探针类，方法耗时统计的核心类
	private static final String MANAGER_CLASS = PerformanceInfoManager.class.getName().replace('.', '/');//主动统计管理类
	
	private final PerformanceInfo info;//探针统计对象
	
	/**
	 * Start of the method body that the handler for exceptions leaving the method covers.
	 */
	private final Label bodyStart = new Label();
	
	/**
	 * True while that handler's own ATHROW is written: an ATHROW in the body may be caught inside it.
	 */
	private boolean exitHandler;
	
	public PerformanceMethodVisitor(String className, String methodName, String desc,MethodVisitor mv) {
		super(Opcodes.ASM5, mv);
		// The index is looked up once, when the class is transformed, and written into the
		// bytecode as a constant.
		info = PerformanceInfoManager.index(className, methodName, desc);
	}
	
	/**
	 * 在访问方法代码块时,visitCode()会被首先调用, 添加调试信息进入方法
	 */
	@Override
	public void visitCode() {
		/*在每个方法前注入:
		 * if(PerformanceInfoManager.doCollect) {
		 * 		PerformanceProber.start(index)
		 * }
		 * */
		//加载PerformanceInfoManager.doCollect
		super.visitFieldInsn(GETSTATIC, MANAGER_CLASS, "doCollect", "Z");	
		//跳转判断语句
		Label skipProbe = new Label();
		// doCollect is read on every method entry, so turning collection on or off takes effect
		// without transforming the class again.
		super.visitJumpInsn(IFEQ, skipProbe);
		//加载int类型的index
		super.visitLdcInsn(this.info.INDEX);
		//调用 PerformanceProber的start方法
		super.visitMethodInsn(INVOKESTATIC, PROBER_CLASS, "start", "(I)V", false);
		//跳转后的标签，用于避免doCollect为false时，对探针中资源的申请
		super.visitLabel(skipProbe);
		//Frame，方法执行时的栈帧
		super.visitFrame(3, 0, null, 0, null);
		//处理方法原有逻辑
		super.visitCode();
		super.visitLabel(bodyStart);
	}

	/**
	 * 此方法可以用于方法内部的代码，同样也可以用于方法本身, 
	 * 添加调试信息离开方法
	 */
	@Override
	public void visitInsn(int opcode) {
		/*利用ASM方法的返回(return、areturn、dreturn等)之前注入:
		 * if(PerformanceInfoManager.doCollect) {
		 * 		PerformanceProber.end(index)
		 * }
		 * */
		if((opcode >= Opcodes.IRETURN && opcode <= Opcodes.RETURN)
				|| (opcode == Opcodes.ATHROW && exitHandler)){
			//加载PerformanceInfoManager.doCollect
			super.visitFieldInsn(GETSTATIC, MANAGER_CLASS, "doCollect", "Z");	
			//跳转判断语句
			Label skipProbe = new Label();
			// Every return opcode from IRETURN to RETURN gets its own end call, so one method can
			// contain several. An exception leaving the method, thrown in it or by a callee, gets
			// its end call in the handler that visitMaxs adds.
			super.visitJumpInsn(IFEQ, skipProbe);
			//加载int类型的index
			super.visitLdcInsn(this.info.INDEX);
			//调用 PerformanceProber的end方法
			super.visitMethodInsn(INVOKESTATIC, PROBER_CLASS, "end", "(I)V", false);
			//跳转后的标签，用于避免doCollect为false时，对探针中资源的释放
			super.visitLabel(skipProbe);
			//Frame，方法执行时的栈帧
			super.visitFrame(3, 0, null, 0, null);
		}
		// The original instruction is always emitted, after any probe.
		super.visitInsn(opcode);
	}
	
	/**
	 * Adds a handler over the whole body for any exception leaving the method: it calls the end
	 * probe and throws the exception again.
	 */
	@Override
	public void visitMaxs(int maxStack, int maxLocals) {
		Label handler = new Label();
		super.visitTryCatchBlock(bodyStart, handler, handler, null);
		super.visitLabel(handler);
		exitHandler = true;
		visitInsn(ATHROW);
		super.visitMaxs(maxStack, maxLocals);
	}

	/**
	 * 方法访问结束时,visitEnd()会被调用
	 */
	@Override
	public void visitEnd() {
		super.visitEnd();
	}
}

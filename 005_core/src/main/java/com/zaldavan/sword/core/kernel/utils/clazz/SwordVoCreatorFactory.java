/*
 * Generates, loads and caches a creator class for a value-object class using ASM, then hands out a
 * new instance of it on every call. The generated class holds one VO in a private field. Its
 * creatNewVo builds a VO with its no-arg constructor, and getVo returns it. Nine set methods, one
 * per primitive type plus Object, pick the VO's setter by comparing the given property name
 * against each field name in turn. The constructor leaves the field null, so creatNewVo must run
 * before any set method, or the setter call fails on a null VO.
 */
package com.zaldavan.sword.core.kernel.utils.clazz;

import com.zaldavan.sword.core.kernel.base.dataElement.IValueObject;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoader;
import com.zaldavan.sword.core.kernel.platform.component.classloader.SwordClassLoaderManager;
import com.zaldavan.sword.core.kernel.platform.component.utils.BytecodeUtils;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.LocalVariablesSorter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.objectweb.asm.Opcodes.*;

/**
 * vo对象创建类
 */
public class SwordVoCreatorFactory {

	/**
	 * Generated creator classes keyed by the VO's fully qualified name, so each VO class is
	 * generated and defined at most once per key.
	 */
	private static Map<String, Class> allVoCreator = new ConcurrentHashMap<String, Class>();

	/**
	 * 获取包含该vo对象的包装对象
	 * 
	 * @param clazz
	 *            vo类型
	 * @return vo包装对象
	 */
	public static IValueObjectCreator getValueObjectCreator(Class<? extends IValueObject> clazz)
		throws InstantiationException, IllegalAccessException {
		String voClassName = clazz.getName();

		Class<?> creator = null;

		// The fast path reads without locking; the second check under the lock keeps two threads
		// that miss at once from both generating and defining the same class.
		if (allVoCreator.containsKey(voClassName)) {
			creator = allVoCreator.get(voClassName);
		} else {
			synchronized (allVoCreator) {
				if (!allVoCreator.containsKey(voClassName)) {
					creator = generatorVoCreator(clazz);
					allVoCreator.put(voClassName, creator);
				}
				// Re-read after the put so that a thread which waited on the lock, and found the
				// class already stored, still gets it.
				creator = allVoCreator.get(voClassName);
			}
		}

		// Only the class is cached; every call returns a fresh creator with its own vo field.
		IValueObjectCreator instance = (IValueObjectCreator) creator.newInstance();

		return instance;
	}

	/**
	 * 生成vo对象包装类的字节码并加载
	 */
	private static Class<?> generatorVoCreator(Class<? extends IValueObject> clazz)
		throws InstantiationException, IllegalAccessException {
		String voClassName = clazz.getName();
		// Internal names use slashes; for a VO com.a.UserVo the creator becomes
		// com/a/UserVo$Creator.
		String voName = voClassName.replace('.', '/');
		String creatorClassName = voClassName + "$" + "Creator";
		String creatorName = creatorClassName.replace('.', '/');
		String superVoName = IValueObject.class.getName().replace('.', '/');

		String interName = IValueObjectCreator.class.getName().replace('.', '/');
		String[] interfaceNames = { interName };

		// COMPUTE_FRAMES makes ASM compute stack map frames and also max stack and locals, so the
		// visitMaxs(1, 1) values below are not the real limits.
		ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES);
		BytecodeUtils.ClassWriterUtil cwu = new BytecodeUtils.ClassWriterUtil(cw, false);

		// Class file version 1.7, public, extends Object and implements IValueObjectCreator.
		cwu.getVisitor().visit(Opcodes.V1_7, Opcodes.ACC_PUBLIC + Opcodes.ACC_SUPER, creatorName, null, "java/lang/Object", interfaceNames);

		cwu.getVisitor().visitField(Opcodes.ACC_PRIVATE, "vo", "L" + voName + ";", null, null);

		// 构造器
		LocalVariablesSorter lvs = BytecodeUtils.methodBegin(cwu, "<init>", "()V");

		lvs.visitCode();

		// Constructor: call Object's constructor, then store null into vo explicitly.
		lvs.visitVarInsn(ALOAD, 0);
		lvs.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
		lvs.visitVarInsn(ALOAD, 0);
		lvs.visitInsn(ACONST_NULL);
		lvs.visitFieldInsn(PUTFIELD, creatorName, "vo", "L" + voName + ";");
		lvs.visitInsn(RETURN);

		lvs.visitMaxs(1, 1);

		lvs.visitEnd();

		// 创建value方法
		lvs = BytecodeUtils.methodBegin(cwu, "creatNewVo", "()V", null);
		// Stack order: this, new VO, its duplicate; the constructor call consumes the duplicate
		// and PUTFIELD stores the rest into this.vo, so the VO class needs an accessible no-arg
		// constructor.
		lvs.visitVarInsn(ALOAD, 0);
		lvs.visitTypeInsn(NEW, voName);
		lvs.visitInsn(DUP);
		lvs.visitMethodInsn(INVOKESPECIAL, voName, "<init>", "()V", false);
		lvs.visitFieldInsn(PUTFIELD, creatorName, "vo", "L" + voName + ";");
		lvs.visitInsn(RETURN);

		lvs.visitMaxs(1, 1);
		lvs.visitEnd();

		// 获取值方法
		lvs = BytecodeUtils.methodBegin(cwu, "getVo", "()L" + superVoName + ";", null);
		// The field has the concrete VO type, but the method is declared to return IValueObject,
		// which the VO extends.
		lvs.visitVarInsn(ALOAD, 0);
		lvs.visitFieldInsn(GETFIELD, creatorName, "vo", "L" + voName + ";");
		lvs.visitInsn(ARETURN);

		lvs.visitMaxs(1, 1);
		lvs.visitEnd();

		ClassMetadata meta = ClassMetadataFactory.getClassMetadata(clazz);
		Map<String, MemberMeta> allMember = meta.getAllFieldInfo();
		Collection<MemberMeta> members = allMember.values();

		// One bucket per primitive name plus the key "Object"; the switch in createSetValueMethod
		// relies on exactly these nine keys.
		Map<String, List<MemberMeta>> paramTypeMap = new HashMap<String, List<MemberMeta>>();
		paramTypeMap.put(boolean.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(char.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(byte.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(short.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(int.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(float.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(long.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(double.class.getName(), new ArrayList<MemberMeta>());
		paramTypeMap.put(Object.class.getSimpleName(), new ArrayList<MemberMeta>());

		// A member whose type is not one of the eight primitive names, such as java.lang.String or
		// java.lang.Integer, goes into the Object bucket.
		for (MemberMeta member : members) {
			String type = member.type;
			if (paramTypeMap.containsKey(type)) {
				paramTypeMap.get(type).add(member);
			} else {
				// 基础类型之外的类型都作为Object类型处理
				paramTypeMap.get(Object.class.getSimpleName()).add(member);
			}
		}

		// Every bucket yields a method, empty ones included, so all nine set methods exist; an
		// empty one just returns.
		Iterator<String> it = paramTypeMap.keySet().iterator();
		while (it.hasNext()) {
			String type = it.next();
			createSetValueMethod(cwu, creatorName, voName, type, paramTypeMap.get(type));
		}

		byte[] bytes = cwu.visitEnd();

		// The creator is defined in the root Sword class loader under the name VO name +
		// "$Creator".
		ClassLoader loader = SwordClassLoaderManager.getRootClassLoader();
		Class<?> proxyClazz = ((SwordClassLoader) loader).findClass(creatorClassName, bytes);
		return proxyClazz;
	}

	/**
	 * 为指定值类型生成按属性名赋值的set方法
	 */
	private static void createSetValueMethod(BytecodeUtils.ClassWriterUtil cwu, String creatorName, String voName, String valueType, List<MemberMeta> members) {

		String methodName = null;
		String valueInnerType = null;
		int opcode = 0;
		boolean isObject = false;

		// Maps the bucket to the method name, the load opcode and the type descriptor; byte,
		// short, char and boolean use ILOAD because the JVM holds them as int in local slots.
		switch (valueType) {
			case "int":
				methodName = "setIntValue";
				opcode = ILOAD;
				valueInnerType = "I";
				break;
			case "long":
				methodName = "setLongValue";
				opcode = LLOAD;
				valueInnerType = "J";
				break;
			case "float":
				methodName = "setFloatValue";
				opcode = FLOAD;
				valueInnerType = "F";
				break;
			case "double":
				methodName = "setDoubleValue";
				opcode = DLOAD;
				valueInnerType = "D";
				break;
			case "Object":
				methodName = "setValue";
				opcode = ALOAD;
				valueInnerType = "Ljava/lang/Object;";
				isObject = true;
				break;
			case "byte":
				methodName = "setByteValue";
				opcode = ILOAD;
				valueInnerType = "B";
				break;
			case "short":
				methodName = "setShortValue";
				opcode = ILOAD;
				valueInnerType = "S";
				break;
			case "char":
				methodName = "setCharValue";
				opcode = ILOAD;
				valueInnerType = "C";
				break;
			case "boolean":
				methodName = "setBooleanValue";
				opcode = ILOAD;
				valueInnerType = "Z";
				break;
			default:
				return;
		}

		// Slot 0 is this, slot 1 the property name, slot 2 the value; for example setIntValue gets
		// the descriptor (Ljava/lang/String;I)V.
		LocalVariablesSorter lvs = BytecodeUtils.methodBegin(cwu, methodName, "(Ljava/lang/String;" + valueInnerType + ")V", new String[] { "java/lang/Exception" });
		lvs.visitVarInsn(ALOAD, 0);
		lvs.visitFieldInsn(GETFIELD, creatorName, "vo", "L" + voName + ";");
		// The VO is kept in the first slot after this, name and value: slot 3, or slot 4 when a
		// long or double value takes slots 2 and 3.
		int voSlot = (opcode == LLOAD || opcode == DLOAD) ? 4 : 3;
		lvs.visitVarInsn(ASTORE, voSlot);
		// endLabel is the shared exit; nextLabel is where a failed name comparison jumps, and it
		// is placed at the start of the next member's test.
		Label endLabel = new Label();
		Label nextLabel = null;

		for (MemberMeta member : members) {
			String attrName = member.name;

			// A member without a setter emits no code, so the pending nextLabel carries over to
			// the next member that has one.
			if (null == member.setterMethod) {
				continue;
			}

			if (null != nextLabel) {
				lvs.visitLabel(nextLabel);
			}

			nextLabel = new Label();

			// Emits attrName.equals(name) with the constant as the receiver, so a null name
			// matches nothing instead of throwing; IFEQ skips this member when the result is
			// false.
			lvs.visitLdcInsn(attrName);
			lvs.visitVarInsn(ALOAD, 1);
			lvs.visitMethodInsn(INVOKEVIRTUAL, "java/lang/String", "equals", "(Ljava/lang/Object;)Z", false);
			lvs.visitJumpInsn(IFEQ, nextLabel);

			lvs.visitVarInsn(ALOAD, voSlot);
			lvs.visitVarInsn(opcode, 2);

			if (isObject) {
				// The value is cast to the member's type before the call, so a value of another
				// type throws ClassCastException.
				lvs.visitTypeInsn(CHECKCAST, member.type.replace('.', '/'));
				lvs.visitMethodInsn(INVOKEVIRTUAL, voName, member.setterMethod.getName(), "(L" + member.setterMethodParamType.replace('.', '/') + ";)V", false);
			} else {
				lvs.visitMethodInsn(INVOKEVIRTUAL, voName, member.setterMethod.getName(), "(" + valueInnerType + ")V", false);
			}

			// After a match, jump to the end, so each call runs at most one setter, and the first
			// matching member wins.
			lvs.visitJumpInsn(GOTO, endLabel);
		}

		// The last member's failure label is bound before the exit, so an unknown name falls
		// through and returns without doing anything.
		if (null != nextLabel) {
			lvs.visitLabel(nextLabel);
		}

		lvs.visitLabel(endLabel);
		lvs.visitInsn(RETURN);

		lvs.visitMaxs(1, 1);

		lvs.visitEnd();
	}

}

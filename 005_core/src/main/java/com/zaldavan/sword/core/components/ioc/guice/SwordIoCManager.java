/*
 * Builds a Guice injector from a map of named bean descriptions and a list of AOP rules, then
 * serves bean lookups from it. The constructor reads three switches from its parameter map.
 * createJector can first validate each bean's injection points, then binds each bean that passes
 * under one or more types with a name qualifier, binds interceptors from AOPManager, and creates
 * the injector. Validation walks dependencies recursively through checkClass, checkConstructor,
 * checkField and checkBean. These share a per-class result cache, a set of failed bean names and a
 * chain of beans being checked, all emptied once the injector is built. findBean returns null
 * until createJector has run.
 */
package com.zaldavan.sword.core.components.ioc.guice;

import com.zaldavan.sword.core.kernel.base.component.AbsSwordComponentManager;
import com.zaldavan.sword.core.kernel.base.exception.SwordBaseCheckedException;
import com.zaldavan.sword.core.kernel.base.ioc.ISwordIoCManager;
import com.zaldavan.sword.core.kernel.platform.SwordServerContext;
import com.zaldavan.sword.core.kernel.platform.component.utils.ClassUtils;
import com.zaldavan.sword.core.kernel.platform.component.utils.ObjectUtils;
import com.zaldavan.sword.core.kernel.utils.SwordLogUtils;
import com.google.inject.Binder;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Stage;
import com.google.inject.matcher.Matcher;
import com.google.inject.matcher.Matchers;
import com.google.inject.name.Names;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import org.aopalliance.intercept.MethodInterceptor;

public class SwordIoCManager extends AbsSwordComponentManager implements
		ISwordIoCManager {

	private static final SwordLogUtils log = SwordLogUtils
			.getLogger(SwordIoCManager.class);

	/**
	 * Set by createJector; before that, every findBean call fails inside its try block and returns
	 * null.
	 */
	private Injector jector;

	/**
	 * When true, each bean class is bound in singleton scope, so all names and types linked to
	 * that class share one instance.
	 */
	private final boolean singleton;
	/**
	 * When false, a bean is bound under its own class plus its collected supertypes instead of
	 * only its declared type.
	 */
	private final boolean typeMustMatch;
	/**
	 * Turns on the dependency validation in createJector; beans that fail it get no binding at
	 * all.
	 */
	private final boolean registCheck;

	public SwordIoCManager(Map<String, String> parameter) throws SwordBaseCheckedException{
		super();
		// Loads interceptor rules into AOPManager's static state, which the AOP module later reads
		// and createJector finally clears.
		AOPManager.loadConfig();
		// A missing value parses as false, so singleton scope is off by default.
		singleton = Boolean.parseBoolean(parameter.get("singleton"));
		String typeMustMatch = parameter.get("typeMustMatch");
		// Unlike singleton, an absent or empty value means true; any other value goes through
		// parseBoolean, so "yes" gives false.
		this.typeMustMatch = typeMustMatch == null || "".equals(typeMustMatch) ? true
				: Boolean.parseBoolean(typeMustMatch);

		String registCheck = parameter.get("registCheck");
		// Without an explicit value, validation follows the server mode: on in develop mode, off
		// otherwise.
		if (registCheck == null) {
			if (SwordServerContext.isDevelopMode()) {
				this.registCheck = true;
			} else {
				this.registCheck = false;
			}
		} else {
			this.registCheck = Boolean.parseBoolean(parameter.get("registCheck"));
		}
	}

	protected void createJector(final Map<String, BeanInfo> allBean) {

		// Guice calls configure while createInjector runs; beans with a null entry or already
		// listed in errorBean are skipped.
		Module beanModule = new Module() {

			@Override
			public void configure(Binder binder) {
				@SuppressWarnings("unchecked")
				Set<String> keys = new HashSet<String>(allBean.keySet());

				for (String key : keys) {
					BeanInfo info = allBean.get(key);

					// errorBean also holds beans that failed while an earlier bean's dependencies
					// were validated, so they are skipped without re-checking.
					if (info == null || errorBean.contains(key)) {
						continue;
					}

					if (registCheck) {
						// A fresh chain for each top-level bean; insertion order is kept so a
						// detected cycle can be printed in the order it was walked.
						Map<String, Boolean> registerIndex = new LinkedHashMap<String, Boolean>();
						try {
							// The top-level bean counts as a constructor check, so it can close a
							// constructor cycle.
							if (!checkClass(null, key, info.clazz, allBean, true,
									registerIndex)) {

								continue;
							}
						} finally {
							registerIndex.clear();
						}
					}

					Set<Class<?>> set = new HashSet<Class<?>>();

					// Example: FooImpl implements Foo and extends Base. If the declared type is
					// Foo and typeMustMatch is true, only Foo is bound. If the declared type is
					// FooImpl, the types ObjectUtils collects (Foo, Base), minus Object, plus
					// FooImpl itself are all bound under the bean's name.
					if (!typeMustMatch
							|| info.interfc == Class.class
							|| info.interfc == Object.class
							|| info.interfc == info.clazz) {
						ObjectUtils.getAllInterface(info.clazz, set);
						ObjectUtils.getAllSuperclass(info.clazz, set);
						set.remove(Object.class);
						set.add(info.clazz);
					} else {
						set.add(info.interfc);
					}

					for (Class<?> interfc : set) {
						// Each type gets a Named-qualified linked binding to the bean class, so
						// lookups must use the bean's name, as findBean(name, clazz) does.
						binder.bind(interfc).annotatedWith(Names.named(info.name))
								.to(info.clazz);
					}
					if (singleton) {
						// Scoping the class binding makes every named linked binding above resolve
						// to the same instance.
						binder.bind(info.clazz).in(Singleton.class);
					}
				}
			}

		};
		// Turns each AOPInfo rule into interceptor bindings; the class criterion is the first one
		// set, in the order package pattern, class annotation, superclass, else any class.
		Module aopModule = new Module() {

			@Override
			public void configure(Binder binder) {
				for (AOPInfo info : AOPManager.aops) {
					List<Matcher> classMatchers = new ArrayList<Matcher>();
					if (info.inPackage != null) {
						this.getClass().getPackage();
						// inPackage is a regular expression matched against each package known to
						// Package.getPackages at that moment; a pattern matching none of them
						// yields no class matcher and so no binding for this rule.
						for (Package pkg : Package.getPackages()) {
							if (pkg.getName().matches(info.inPackage)) {
								classMatchers.add(Matchers.inPackage(pkg));
							}
						}
					} else if (info.classAnnotationWitch != null) {
						classMatchers.add(Matchers
								.annotatedWith(info.classAnnotationWitch));
					} else if (info.subClassOf != null) {
						classMatchers.add(Matchers.subclassesOf(info.subClassOf));
					} else {
						classMatchers.add(Matchers.any());
					}

					// Two slots because a method point name is matched both as a NamedImpl
					// annotation and as a Guice Named annotation; the other cases fill only slot
					// 0, and the empty slot is skipped below.
					Matcher[] methodMatchers = new Matcher[2];

					if (info.methodAnnotationWitch != null) {
						methodMatchers[0] = Matchers
								.annotatedWith(info.methodAnnotationWitch);
					} else if (info.methodPointName != null) {
						methodMatchers[0] = Matchers.annotatedWith(new NamedImpl(
								info.methodPointName));
						methodMatchers[1] = Matchers.annotatedWith(Names
								.named(info.methodPointName));
					} else {
						methodMatchers[0] = Matchers.any();
					}

					// Advice names are resolved through AOPManager.index, keeping the order the
					// rule gives them.
					MethodInterceptor[] interceptors = new MethodInterceptor[info.adviceNames.length];
					for (int i = 0; i < interceptors.length; i++) {
						interceptors[i] = AOPManager.index.get(info.adviceNames[i]);
					}

					// Every class matcher is paired with each non-null method matcher, so a
					// package rule with a method point name adds two bindings per matched package.
					for (Matcher classMatcher : classMatchers) {
						for (Matcher methodMatcher : methodMatchers) {
							if (methodMatcher != null) {
								binder.bindInterceptor(classMatcher, methodMatcher,
										interceptors);
							}
						}
					}
				}
			}
		};

		Stage stage;
		// Guice's production stage creates singletons eagerly when the injector is built; the
		// development stage creates them on first use.
		if (SwordServerContext.isDevelopMode()) {
			stage = Stage.DEVELOPMENT;
		} else {
			stage = Stage.PRODUCTION;
		}

		try {
			jector = Guice.createInjector(stage, new Module[]{beanModule,
					aopModule});
		} finally {
			// Cleanup runs even if Guice throws, so the validation caches, the caller's allBean
			// map and AOPManager's rules are emptied and cannot feed a second build.
			checkedBeanIndex.clear();
			errorBean.clear();
			allBean.clear();
			AOPManager.clear();
		}
	}

	/**
	 * Validation result per class, reused for every later bean of the same class, across top-level
	 * beans too.
	 */
	private final Map<Class<?>, Boolean> checkedBeanIndex = new HashMap<Class<?>, Boolean>();
	/**
	 * Names of beans whose constructor or field checks failed; createJector skips them.
	 */
	private final Set<String> errorBean = new HashSet<String>();

	/**
	 * 实例注册校验
	 */
	@SuppressWarnings("unchecked")
	private boolean checkClass(Class<?> currentClass, String beanName, Class<?> clazz,
			Map<String, BeanInfo> allBean, boolean isConstructorCheck,
			Map<String, Boolean> registerIndex) {

		// A class checked before returns its stored result at once, even when reached under a
		// different bean name.
		Boolean passed = checkedBeanIndex.get(clazz);
		if (passed != null) {
			return passed;
		}

		Boolean preIsConstructorCheck;

		// registerIndex holds the beans on the current path, each mapped to TRUE during its
		// constructor check and FALSE during its field check. Only a constructor dependency back
		// onto a bean still in its constructor check is a cycle; a cycle through a field passes.
		// Example: if a's constructor needs b and b's constructor needs a, the chain is [a, b, a].
		if ((preIsConstructorCheck = registerIndex.get(beanName)) != null) {
			if (preIsConstructorCheck && isConstructorCheck) {
				List<String> chain = new ArrayList<String>(registerIndex.keySet());
				chain.add(beanName);
				// The cycle is cut at the first occurrence of the repeated name, so beans earlier
				// on the path are left out of the message.
				String cycle = chain.subList(chain.indexOf(beanName), chain.size())
						.toString();

				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", clazz.getName());
				infoParams.put("p1", cycle);
				log.error(new SwordBaseCheckedException(2000050002, infoParams));
				passed = Boolean.FALSE;
			} else {
				passed = Boolean.TRUE;
			}
		} else {

			try {
				// Fields are checked only if the constructor passes.
				if (checkConstructor(beanName, clazz, allBean, registerIndex)
						&& checkField(beanName, clazz, allBean, registerIndex)) {

					passed = Boolean.TRUE;
				} else {
					passed = Boolean.FALSE;
					errorBean.add(beanName);
				}
			} finally {
				// Removing the entry on exit keeps registerIndex to the current path, so a sibling
				// that reaches the same bean is not taken for a cycle.
				registerIndex.remove(beanName);
			}
		}

		// Cycle results are cached too, so a class that closed a cycle stays failed for the rest
		// of this build.
		checkedBeanIndex.put(clazz, passed);

		return passed;
	}

	@SuppressWarnings("unchecked")
	private boolean checkConstructor(final String currentBeanName,
			final Class<?> clazz, Map<String, BeanInfo> allBean,
			Map<String, Boolean> registerIndex) {

		// Marks this bean as being in its constructor check; checkField later overwrites the mark
		// and checkClass removes it.
		registerIndex.put(currentBeanName, Boolean.TRUE);
		Constructor[] constructors = clazz.getConstructors();
		// getConstructors lists only public constructors, so a class without any public one passes
		// here.
		if (constructors.length == 0) {
			return true;
		}

		String beanName;

		boolean hasDefaultConstructor = false;

		// The first @Inject constructor with parameters, in getConstructors order, decides the
		// result; a no-argument constructor only counts as a fallback, and other constructors are
		// ignored.
		for (Constructor constructor : constructors) {
			if (ClassUtils.isPublic(constructor.getModifiers())) {

				if (constructor.getParameterTypes().length == 0) {
					hasDefaultConstructor = true;
				} else if (constructor.getAnnotation(Inject.class) != null
						|| constructor.getAnnotation(com.google.inject.Inject.class) != null) {
					// Every parameter must carry a javax or Guice Named annotation; the first such
					// annotation on a parameter names the bean it depends on.
					for (Annotation[] annotations : constructor
							.getParameterAnnotations()) {

						boolean hasNamedAnnotation = false;
						boolean hasNotRegisterBean = false;

						for (Annotation annotation : annotations) {
							if (annotation.annotationType() == Named.class) {
								beanName = ((Named) annotation).value();
							} else if (annotation.annotationType() == com.google.inject.name.Named.class) {
								beanName = ((com.google.inject.name.Named) annotation)
										.value();
							} else {
								beanName = null;
							}

							if (beanName != null) {
								hasNotRegisterBean = checkBean(clazz, beanName, allBean,
										null, true, registerIndex);
								hasNamedAnnotation = true;
								break;
							}
						}

						// Parameters are checked left to right, and the first failure ends the
						// check, so later parameters are neither validated nor logged.
						if (!hasNamedAnnotation) {
							Map<String, Object> infoParams = new HashMap<String, Object>();
							infoParams.put("p0", clazz.getName());
							log.error(new SwordBaseCheckedException(2000050003, infoParams));
							return false;
						} else if (hasNotRegisterBean) {
							return false;
						}
					}
					return true;
				}
			}
		}

		// Reached when no public constructor with parameters carries @Inject; the class then
		// passes only if it has a public no-argument constructor.
		if (!hasDefaultConstructor) {
			Map<String, Object> infoParams = new HashMap<String, Object>();
			infoParams.put("p0", clazz.getName());
			log.error(new SwordBaseCheckedException(2000050004, infoParams));
			return false;
		}

		return true;
	}

	/**
	 * 成员变量注册校验
	 */
	@SuppressWarnings("unchecked")
	private boolean checkField(final String currentBeanName, final Class<?> clazz,
			Map<String, BeanInfo> allBean, Map<String, Boolean> registerIndex) {

		// Switches this bean to field-check mode, so constructor dependencies that lead back to it
		// no longer count as a cycle.
		registerIndex.put(currentBeanName, Boolean.FALSE);

		boolean hasNotRegisterBean = false;

		try {
			for (final Field field : ObjectUtils.getAllFiled(clazz)) {
				// Only non-static, non-final, non-enum fields marked with javax or Guice @Inject
				// are checked; each also needs a Named annotation, with javax checked first.
				if (!ClassUtils.isStatic(field) && !ClassUtils.isFinal(field)
						&& !ClassUtils.isEnum(field)
						&& (field.getAnnotation(Inject.class) != null || field
								.getAnnotation((com.google.inject.Inject.class)) != null)) {
					Named name1 = field.getAnnotation(Named.class);
					final String beanName;

					if (name1 != null) {
						beanName = name1.value();
					} else {
						com.google.inject.name.Named name2 = field
								.getAnnotation(com.google.inject.name.Named.class);
						if (name2 != null) {
							beanName = name2.value();
						} else {
							beanName = null;
						}
					}

					// An unresolved named field does not stop the loop, so every broken field gets
					// its own log entry; a field with no name stops it at once.
					if (beanName != null) {
						// Passed as a field dependency, so this call can never report a cycle
						// itself.
						if (checkBean(clazz, beanName, allBean, field,
								false, registerIndex)) {
							hasNotRegisterBean = true;
						}
					} else {
						Map<String, Object> infoParams = new HashMap<String, Object>();
						infoParams.put("p0", field.getDeclaringClass().getName());
						infoParams.put("p1", field.getName());
						log.error(new SwordBaseCheckedException(2000050005, infoParams));
						return false;
					}
				}
			}
		} catch (SwordBaseCheckedException e) {
			// A checked failure while reading the fields is logged and fails the class.
			log.error(e);
			return false;
		}

		return !hasNotRegisterBean;
	}

	// 返回 true 表示依赖的实例未注册或校验未通过
	private boolean checkBean(final Class<?> clazz, final String beanName,
			Map<String, BeanInfo> allBean, final Field field,
			boolean isConstructorCheck, Map<String, Boolean> registerIndex) {

		// The message code depends on where the dependency sits: a null field means a constructor
		// parameter, a field declared in another class such as a superclass gets a code naming
		// that class, and a field declared in clazz gets a third code.
		BeanInfo beanClass = allBean.get(beanName);
		boolean hasNotRegisterBean;

		if (beanClass == null) {
			hasNotRegisterBean = true;
			if (field == null) {
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", clazz.getName());
				infoParams.put("p1", beanName);
				log.error(new SwordBaseCheckedException(2000050006, infoParams));
			} else if (clazz != field.getDeclaringClass()) {
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", clazz.getName());
				infoParams.put("p1", field.getDeclaringClass().getName());
				infoParams.put("p2", field.getName());
				infoParams.put("p3", beanName);
				log.error(new SwordBaseCheckedException(2000050007, infoParams));
			} else {
				Map<String, Object> infoParams = new HashMap<String, Object>();
				infoParams.put("p0", clazz.getName());
				infoParams.put("p1", field.getName());
				infoParams.put("p2", beanName);
				log.error(new SwordBaseCheckedException(2000050008, infoParams));
			}
		} else {
			// A registered dependency is checked recursively with the same chain, so a failure
			// deep in the graph also fails, and puts into errorBean, each bean on the path back
			// up.
			hasNotRegisterBean = !checkClass(clazz, beanName, beanClass.clazz, allBean,
					isConstructorCheck, registerIndex);

			if (hasNotRegisterBean) {
				if (field == null) {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", clazz.getName());
					infoParams.put("p1", beanName);
					infoParams.put("p2", allBean.get(beanName).clazz.getName());
					log.error(new SwordBaseCheckedException(2000050009, infoParams));
				} else if (clazz != field.getDeclaringClass()) {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", clazz.getName());
					infoParams.put("p1", field.getDeclaringClass().getName());
					infoParams.put("p2", field.getName());
					infoParams.put("p3", beanName);
					infoParams.put("p4", allBean.get(beanName).clazz.getName());
					log.error(new SwordBaseCheckedException(2000050010, infoParams));
				} else {
					Map<String, Object> infoParams = new HashMap<String, Object>();
					infoParams.put("p0", clazz.getName());
					infoParams.put("p1", field.getName());
					infoParams.put("p2", beanName);
					infoParams.put("p3", allBean.get(beanName).clazz.getName());
					log.error(new SwordBaseCheckedException(2000050011, infoParams));
				}
			}
		}

		return hasNotRegisterBean;
	}

	@Override
	public <T> T findBean(Class<T> clazz) {
		// Looks up the unqualified key; beans are bound only with Named qualifiers, so this relies
		// on Guice's just-in-time bindings, and any failure yields null.
		try {
			return (T) jector.getInstance(clazz);
		} catch (Exception ex) {
			return null;
		}
	}

	@Override
	public <T> T findBean(String name, Class<T> clazz) {
		// A null name falls back to the type-only lookup.
		if (name == null) {
			return findBean(clazz);
		} else {
			try {
				// Matches the Names.named key used in the bean module; a name that is unbound, or
				// bound under another type, returns null instead of throwing.
				return (T) jector.getInstance(Key.get(clazz, Names.named(name)));
			} catch (Exception ex) {
				return null;
			}
		}
	}
}

/*
 * Builds Java classes at runtime from TypeInfo descriptions using DexMaker, and resolves entity
 * type names to those classes. Each generated class has a public no-argument constructor and, for
 * each property whose type resolved, a private field with a getter and a setter. Output is written
 * to one directory per type under the app's data directory and recorded in a name-keyed cache.
 * preLoadTypesCache restores classes from earlier runs, and clearTypesCache deletes them.
 * registerClassForTypeInfo resolves property types first, and that can register nested types
 * recursively, so a nested class is generated before the class that contains it.
 */
package com.fenrato.widget.datasync.dynamic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.dexmaker.Code;
import com.google.dexmaker.DexMaker;
import com.google.dexmaker.FieldId;
import com.google.dexmaker.Local;
import com.google.dexmaker.MethodId;
import com.google.dexmaker.TypeId;
import com.fenrato.widget.datasync.syncengine.EntityTypeResolver;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.HashMap;

public class TypeStructureGeneratorContext implements EntityTypeResolver {
    /**
     * Name of the folder under the application's data directory that holds one subdirectory per
     * generated type.
     */
    private static final String TYPES_CACHE_DIRECTORY_ROOT = "types_cache";
    private Context appContext;
    private DexMaker classGenerator;
    /**
     * Keys are TypeInfo type names for registered classes and class simple names for preloaded
     * ones. Once a name is present, preloading and registration do not replace it.
     */
    private HashMap<String, Class<?>> cache;
    // Each generated type is loaded with the loader of the one before as parent, so a type sees
    // the types generated before it, such as its nested types.
    private ClassLoader generatedTypesLoader = TypeStructureGeneratorContext.class.getClassLoader();

    public TypeStructureGeneratorContext(Context context, DexMaker dexMaker)
    {
        appContext = context;
        classGenerator = dexMaker;
        cache = new HashMap<String, Class<?>>();
    }

    /**
     * Gives null both for an unknown name and for a name mapped to null.
     */
    public Class<?> getClassForTypeInfo(TypeInfo typeInfo) {
        if (cache.containsKey(typeInfo.getTypeName()))
        {
            return cache.get(typeInfo.getTypeName());
        }
        return null;
    }

    /*
    * Preloads previously generated types from the cache directory.
    * */
    public void preLoadTypesCache() throws Error {
        String rootDirectory = null;
        try {
            rootDirectory = getTypeStorageDirectory(appContext);
        } catch (PackageManager.NameNotFoundException e) {
            // Wraps the checked exception in an unchecked Error so callers need no throws clause.
            throw new java.lang.Error(e);
        }

        loadTypesFromDirectory(rootDirectory);
    }

    /*
    * Deletes all cached generated types.
    * */
    public void clearTypesCache() throws Error {
        String rootDirectory = null;
        try {
            rootDirectory = getTypeStorageDirectory(appContext);
        } catch (PackageManager.NameNotFoundException e) {
            throw new java.lang.Error(e);
        }

        clearJarFilesFromDirectory(rootDirectory);
    }

    /**
     * Collects a name-to-class map of the properties whose types resolve, then generates the
     * class, or loads it from disk if a directory from an earlier run already exists. Returns true
     * only when a class was produced and its name was not already cached; otherwise any new class
     * is dropped.
     */
    public boolean registerClassForTypeInfo(TypeInfo typeInfo) throws Error {
        HashMap<String, Class<?>> propertyTypesMap = new HashMap<String, Class<?>>();
        for(PropertyInfo info : typeInfo.properties()) {
            Class<?> type = null;
            // Once resolved, primitive names such as "string" are cached too, so later properties
            // with the same type name skip getType.
            if (cache.containsKey(info.propertyType().getTypeName())) {
                type = cache.get(info.propertyType().getTypeName());
            } else {
                try {
                    // For a nested object type, getType calls back into registerClassForTypeInfo,
                    // and the nested class is generated and cached before this one.
                    type = info.propertyType().getType(this);
                } catch (IOException e) {
                    throw new Error(e);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new Error(e);
                } catch (ClassNotFoundException e) {
                    throw new Error(e);
                }
                // Unresolved types are not cached, so they are retried for each property that uses
                // them, and the property gets no field.
                if (type != null) {
                    cache.put(info.propertyType().getTypeName(), type);
                }
            }

            if (type != null) {
                propertyTypesMap.put(info.propertyName(), type);
            }
        }

        Class type = null;
        try {
            type = generateClassFromPropertyMap(appContext, classGenerator, propertyTypesMap, typeInfo.getTypeName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new Error(e);
        } catch (IOException e) {
            throw new Error(e);
        } catch (ClassNotFoundException e) {
            throw new Error(e);
        } finally {
            // A DexMaker emits every type ever declared on it, and declaring one twice throws, so
            // each type gets a fresh one.
            classGenerator = new DexMaker();
        }
        // If a recursive call has already cached this name, the cached class is kept and false is
        // returned.
        if (type != null && !cache.containsKey(typeInfo.getTypeName())) {
            cache.put(typeInfo.getTypeName(), type);
            return true;
        }
        return false;
    }

    /**
     * The EntityTypeResolver of generated types: the class registered under the name.
     */
    @Override
    public Class resolveType(String entityTypeName) {
        // Returns null for names that were never registered or preloaded.
        return getClassForTypeName(entityTypeName);
    }

    public Class<?> getClassForTypeName(String typeName) {
        if (cache.containsKey(typeName)) {
            return cache.get(typeName);
        }
        return null;
    }

    /**
     * Takes the full path of the folder containing the generated types and deletes it with its content
     * */
    private void clearJarFilesFromDirectory(String directory) {
        // Children are removed first because a directory must be empty before it can be deleted.
        File file = new File(directory);
        if (!file.exists()) {
            return;
        }
        // Clear jar files from that directory
        for (File subFile :  file.listFiles()) {
            if (subFile.isDirectory()) {
                clearJarFilesFromDirectory(subFile.getPath());
            } else {
                subFile.delete();
            }
        }
        file.delete();
    }

    /*
    * This method loads all existing Jar files that contain generated types
    * */
    private void loadTypesFromDirectory(String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            return;
        }
        // Load jar files from that directory
        for (File subFile :  file.listFiles()) {
            if (subFile.isDirectory()) {
                loadTypesFromDirectory(subFile.getPath());
            } else {
                try {
                    Class loadedClass = loadClassFromExistingJar(subFile, subFile.getParentFile().getName());
                    // Keyed by simple name; when two files give the same simple name, the first
                    // one loaded stays.
                    if (!cache.containsKey(loadedClass.getSimpleName())) {
                        cache.put(loadedClass.getSimpleName(), loadedClass);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getTypeStorageDirectory(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        // For example, a dataDir of /data/data/pkg gives /data/data/pkg/types_cache.
        return packageInfo.applicationInfo.dataDir + "/" + TYPES_CACHE_DIRECTORY_ROOT;
    }

    private Class loadClassFromExistingJar(File file, String typeName) throws ClassNotFoundException
    {
        // The jar's own directory also serves as the optimized-dex output directory, and the
        // parent is this class's loader, not generatedTypesLoader.
        DexClassLoader classLoader = new DexClassLoader(file.getPath(), file.getParentFile().getPath(), null, getClass().getClassLoader());
        return classLoader.loadClass(typeName);
    }

    private void checkRootExists(String appDataDir) {
        File f = new File(appDataDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    private Class generateClassFromPropertyMap(Context context, DexMaker dexMaker, HashMap<String, Class<?>> propertiesMap, String name) throws PackageManager.NameNotFoundException, IOException, ClassNotFoundException {
        // "address" becomes "Address", which is used both as the directory name and as the class's
        // name in the default package.
        String originalType = DynamicHelpers.capitalizeFirstChar(name);
        String storageDirectory = getTypeStorageDirectory(context);
        checkRootExists(storageDirectory);
        File rootDirectory = new File(storageDirectory).getCanonicalFile();
        storageDirectory += "/" + originalType;
        File file = new File(storageDirectory);
        File canonicalTypeDirectory = file.getCanonicalFile();
        // Comparing canonical paths rejects names such as "../x" or "a/b", whose directory would
        // not sit directly under the root.
        if (!rootDirectory.equals(canonicalTypeDirectory.getParentFile())) {
            throw new IOException("Invalid type name: " + name);
        }
        // A directory holding a file means the class was generated earlier. It is loaded from the
        // first listed file and propertiesMap is not compared, so a changed schema needs
        // clearTypesCache. An empty one, left by a failed generation, is generated into again.
        if (file.exists() && file.listFiles().length != 0) {
            // the type was already generated, load it from the cached jar
            File jarFile = file.listFiles()[0];
            return loadClassFromExistingJar(jarFile, originalType);
        } else {
            file.mkdir();
        }

        // The type descriptor form is used, so "Address" becomes "LAddress;", a class in the
        // default package.
        String typeName = "L" + originalType + ";";
        // Declaring a type
        TypeId<?> typeId = TypeId.get(typeName);
        // The class is public and extends Object; the second argument is the source file name
        // recorded in the dex.
        dexMaker.declare(typeId, typeName + ".generated", Modifier.PUBLIC, TypeId.OBJECT);

        // Fields and accessors are declared in the map's key iteration order.
        Object[] keySet = propertiesMap.keySet().toArray();

        // creating empty constructor

        declareEmptyConstructor(dexMaker, typeId);

        // declaring and implementing getters and setters
        for (int i = 0; i < keySet.length; i++) {
            String keyName = (String)keySet[i];
            declareFieldWithGetterAndSetter(dexMaker, typeId, keyName, propertiesMap.get(keyName));
        }

        // generateAndLoad writes the generated file into the type's directory, which is what a
        // later run finds and loads.
        ClassLoader loader = dexMaker.generateAndLoad(generatedTypesLoader, file);
        generatedTypesLoader = loader;
        // Loads the class through the new loader by its binary name, for example "Address".
        return loader.loadClass(originalType);
    }

    private void declareEmptyConstructor(DexMaker maker, TypeId<?> declaringType) {
        // The body only invokes Object's constructor on this and returns.
        Code code = maker.declare(declaringType.getConstructor(), Modifier.PUBLIC);
        Local<?> thisRef = code.getThis(declaringType);
        code.invokeDirect(TypeId.OBJECT.getConstructor(), null, thisRef);
        code.returnVoid();
    }

    private void declareFieldWithGetterAndSetter (DexMaker maker, TypeId<?> declaringType, String fieldName, Class fieldType) {
        // The field keeps the property name unchanged, and its type is the resolved class, for
        // example Float for "number".
        FieldId<?,?> field = declaringType.getField(TypeId.get(fieldType), fieldName);
        maker.declare(field, Modifier.PRIVATE, null);

        // Accessor names capitalize the property's first character, so "zip" gives getZip and
        // setZip.
        declareGetter(maker, declaringType, "get" + DynamicHelpers.capitalizeFirstChar(fieldName), fieldType, field);
        declareSetter(maker,declaringType, "set" + DynamicHelpers.capitalizeFirstChar(fieldName), field);
    }

    private void declareGetter (DexMaker maker, TypeId<?> declaringType, String methodName, Class returnType, FieldId targetField) {
        MethodId method = declaringType.getMethod(TypeId.get(returnType), methodName);
        Code methodCode = maker.declare(method, Modifier.PUBLIC);
        // The getter reads the field into a local of the field type and returns it.
        Local local = methodCode.newLocal(TypeId.get(returnType));
        Local thisValue = methodCode.getThis(declaringType);
        methodCode.iget(targetField, local, thisValue);
        methodCode.returnValue(local);
    }

    private void declareSetter(DexMaker maker, TypeId<?> declaringType, String methodName, FieldId targetField) {
        // The setter returns void and takes one parameter of the field's type, which it stores
        // into the field.
        MethodId method = declaringType.getMethod(TypeId.VOID, methodName, targetField.getType());
        Code methodCode = maker.declare(method, Modifier.PUBLIC);
        Local thisValue = methodCode.getThis(declaringType);
        Local setterParameter = methodCode.getParameter(0, targetField.getType());

        methodCode.iput(targetField, thisValue, setterParameter);
        methodCode.returnVoid();
    }
}

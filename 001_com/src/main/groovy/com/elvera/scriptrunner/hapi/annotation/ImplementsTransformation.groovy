/*
 * Checks at compile time that the annotated class has public methods matching every abstract
 * method of the interface given in the annotation's parentInterface member. visit first maps the
 * interface's type parameter names to the type arguments written in the annotation, using
 * extractParametrizedNamesToTypes. It then narrows the class's public methods by name, then
 * parameters, then return type, using areTypesCompatible with that map. Problems are collected and
 * thrown together, and abstractMethodText puts the concrete types into the missing-method message.
 */
package com.elvera.scriptrunner.hapi.annotation

import groovy.transform.CompileStatic
import groovy.transform.PackageScope
import org.codehaus.groovy.ast.ASTNode
import org.codehaus.groovy.ast.AnnotationNode
import org.codehaus.groovy.ast.ClassNode
import org.codehaus.groovy.ast.GenericsType
import org.codehaus.groovy.ast.MethodNode
import org.codehaus.groovy.ast.Parameter
import org.codehaus.groovy.ast.tools.GeneralUtils
import org.codehaus.groovy.control.CompilePhase
import org.codehaus.groovy.control.SourceUnit
import org.codehaus.groovy.transform.ASTTransformation
import org.codehaus.groovy.transform.GroovyASTTransformation

/**
 * Compile-time check if annotated class implements all abstract methods from a provided interface
 *
 * Beware, this is not a fullfledged transpiler, it matches for method type by:
 * - if the interface type is a parametrized type that is not used in method definition in class, it infers the value based on corresponding parametrized type definition
 * - separately handles classic interfaces and generic classes
 */
@CompileStatic
@GroovyASTTransformation(phase = CompilePhase.CANONICALIZATION)
class ImplementsTransformation implements ASTTransformation {

    void visit(ASTNode[] nodes, SourceUnit sourceUnit) {
        // The cast assumes the annotation sits on a class, since nodes[1] is the annotated node.
        AnnotationNode annotationNode = (AnnotationNode) nodes[0]
        ClassNode classNode = (ClassNode) nodes[1]

        ClassNode parentInterface = annotationNode.getMember('parentInterface').type
        // Example: if the annotation names Foo<String> and Foo is declared as Foo<T>, the map
        // holds T -> String.
        Map genericsTypeMap = extractParametrizedNamesToTypes(parentInterface, classNode)
        genericsTypeMap
                .entrySet()
                .forEach { }
        // Only public methods are candidates, so a matching non-public method still reports the
        // method as missing.
        List publicMethods = classNode.methods.findAll { it.public }
        List errors = []

        // Each abstract method adds at most one error, because every failed check returns before
        // the next one runs.
        parentInterface.abstractMethods.forEach { abstractMethod ->
            List publicMethodsWithTheSameName = publicMethods.findAll { MethodNode publicMethod -> publicMethod.name == abstractMethod.name }

            if (publicMethodsWithTheSameName.size() == 0) {
                // The substituted text shows concrete types, such as String where the interface
                // declares T.
                errors.add("Method ${abstractMethodText(abstractMethod, genericsTypeMap)} doesn't exist in class ${classNode.name}")
                return
            }

            List methodsWithTheSameNameAndParameters = publicMethodsWithTheSameName
                    .findAll { MethodNode publicMethod ->
                        int publicParametersCount = publicMethod.parameters.size()
                        int interfaceParametersCount = abstractMethod.parameters.size()
                        // A different parameter count rules a candidate out; when both have no
                        // parameters, the name match alone is enough.
                        if (publicParametersCount != interfaceParametersCount) {
                            return false
                        } else if (interfaceParametersCount == 0) {
                            return true
                        }
                        Boolean typesCompatible = true

                        // Every parameter must be compatible.
                        publicMethod.parameters.eachWithIndex { Parameter parameter, int i ->
                            Parameter matchingAbstractParameter = abstractMethod.parameters[i]
                            // The interface's parameter type goes first and the class's second,
                            // matching the argument order areTypesCompatible expects.
                            typesCompatible = typesCompatible && areTypesCompatible(
                                    matchingAbstractParameter.type,
                                    parameter.type,
                                    genericsTypeMap
                            )
                            return typesCompatible
                        }
                        return typesCompatible
                    }

            if (!methodsWithTheSameNameAndParameters) {
                // This message uses the raw method text, so type parameter names such as T appear
                // unchanged.
                errors.add("Method ${abstractMethod.text} has different parameters in class ${classNode.name}")
                return
            }

            // One candidate with a compatible return type is enough to accept the abstract method.
            boolean anyMethodsWithSameReturnType = methodsWithTheSameNameAndParameters.any { MethodNode publicMethod ->
                return areTypesCompatible(abstractMethod.returnType, publicMethod.returnType, genericsTypeMap)
            }

            if (!anyMethodsWithSameReturnType) {
                errors.add("Method ${abstractMethod.text} has a different return type in class ${classNode.name}")
            }
        }

        if (errors) {
            // All collected messages go into a single exception, which stops this transformation.
            String errorMessage = errors.join('')
            throw new Exception(errorMessage)
        }
    }

    boolean areTypesCompatible(ClassNode typeA, ClassNode typeB, Map<String, ClassNode> genericsTypeMap) {
        //generic type: compare each type argument
        if (typeB.usingGenerics) {
            // For generic typeB, the base types must match and each type argument must derive from
            // typeA's argument, or from its mapped type when that argument's name is a key in the
            // map. Example: typeA List<T>, map T -> String, typeB List<String> gives true. A typeA
            // that is itself a key, such as T mapped to List<String>, stands for its mapped type.
            ClassNode mappedTypeA = genericsTypeMap[typeA.unresolvedName] ?: typeA
            Boolean typeCompatible = GeneralUtils.isOrImplements(typeB, mappedTypeA)
            GenericsType[] genericTypesFromB = typeB.genericsTypes
            GenericsType[] genericTypesFromA = mappedTypeA.genericsTypes

            genericTypesFromA.eachWithIndex { GenericsType genericTypeFromA, int i ->
                ClassNode correspondingTypeInB = genericTypesFromB[i].type
                boolean typeHasMatchInGenericsMap = genericsTypeMap.keySet()
                        .contains(genericTypeFromA.name)
                if (typeHasMatchInGenericsMap) {
                    ClassNode mappedType = genericsTypeMap[genericTypeFromA.name]
                    typeCompatible = typeCompatible && correspondingTypeInB.isDerivedFrom(mappedType)
                } else {
                    typeCompatible = typeCompatible &&
                            correspondingTypeInB.isDerivedFrom(genericTypeFromA.type)
                }
                return typeCompatible
            }
            return typeCompatible
        }
        //classic interface inheritance or implementation
        ClassNode typeToCheck = genericsTypeMap[typeA.unresolvedName] ?: typeA
        return typeB.isDerivedFrom(typeToCheck) || GeneralUtils.isOrImplements(typeB, typeToCheck)
    }

    private Map<String, ClassNode> extractParametrizedNamesToTypes(ClassNode parentInterface, ClassNode annotatedClass) {
        // redirect() gives the declared interface, whose generics are the parameter names, while
        // parentInterface carries the arguments written in the annotation.
        ClassNode interfaceDeclaration = parentInterface.redirect()
        GenericsType[] interfaceGenericTypes = interfaceDeclaration.genericsTypes
        GenericsType[] implementationTypes = parentInterface.genericsTypes
        // A classic interface has no type parameters to map, and one written without type
        // arguments has nothing to map them to.
        if (interfaceGenericTypes == null || implementationTypes == null) {
            return [:]
        }

        // Names and arguments are paired by position, so the counts must be equal.
        assert interfaceGenericTypes.size() == implementationTypes.size() :
                "Class ${annotatedClass.text} has different parameterized types than interface ${parentInterface.text}"

        // A LinkedHashMap keeps the interface's declaration order of type parameters.
        LinkedHashMap<String, ClassNode> parametrizedNamesToTypes = [:]
        interfaceGenericTypes.eachWithIndex { GenericsType interfaceGenericType, int i ->
            parametrizedNamesToTypes.put(interfaceGenericType.name, implementationTypes[i].type)
        }

        return parametrizedNamesToTypes
    }

    @PackageScope final String abstractMethodText(MethodNode abstractMethod, Map<String, ClassNode> genericTypes) {
        String text = abstractMethod.text
        genericTypes.entrySet().forEach { entry ->
            text = text.replace(" ${entry.key} ", " ${entry.value.name} ")
        }
        return text
    }


}

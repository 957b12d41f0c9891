Feature: Generic REST API steps

  Scenario: Calls built step by step and by data tables
    Given api resource url
      | api-base-url | get-login-user |
      | username     | Administrator  |
      | password     | admin          |
    When user hit get api call
    Then response status code should be 200
    And get login api sid from response header and store into session "cookie"
    And get response "Content-Type" header and store into session "type"
    Given api resource url
      | api-base-url | resource |
      | doctype      | ToDo     |
    And api request headers
      | Cookie       | ${cookie} |
      | Content-Type | ${type}   |
    And api request body
      | rest/todo.json | new |
    When user hit post api call
    Then user verifies response attribute "data.status" value should be "Open"
    And user verifies response "data.date" attribute value should be null
    And user verifies response "data.creation" attribute value should not be null
    And get response "data.name" string attribute and store into session "todo"
    Given api resource url
      | api-base-url | resource-by-name |
      | doctype      | ToDo             |
      | name         | ${todo}          |
    And api request headers
      | Cookie | ${cookie} |
    And api request form param
      | data | rest/todo-update.json |
    When user hit put api call
    Then user verifies response attribute "data.priority" value should be "Low"
    Given api resource url
      | api-base-url | resource-by-name |
      | doctype      | ToDo             |
      | name         | ${todo}          |
    And api request headers
      | Cookie | ${cookie} |
    And api request form param
      | data | {"priority":"High","amount":12.5} |
    When user hit patch api call
    Then user get and verifies response attribute "data.amount" double value should be "12.5"
    And user verifies response attribute "data.priority" should contains values "Hi"
    And user verifies response attribute "data.priority" should not contains values "Low"
    And get response "data" string attribute and store into session "todo-doc"
    Given api resource url
      | api-base-url | resource |
      | doctype      | ToDo     |
    And api request headers
      | Cookie | ${cookie} |
    When user hit get api call
    Then user verifies response attribute "data.name" list values contains "${todo}"
    Given api resource url
      | api-base-url | post-save-docs |
    And api request headers
      | Cookie | ${cookie} |
    And api request form param object
      | doc | ${todo-doc} |
    And api request form param
      | action | Save |
    When user hit post api call
    Then user verifies response attribute "docs[0].name" value should be "${todo}"
    Given api resource url
      | api-base-url | get-list |
    And api request headers
      | Cookie | ${cookie} |
    And api request form param
      | doctype | ToDo              |
      | filters | {"status":"Open"} |
    And api request form param in list
      | fields | name |
    When user hit get api call
    Then user verifies response attribute "message" empty list
    When user hit head api call
    Then response status code should be 200
    When user hit get api call with query param
      | api-base-url | get-list               |
      | doctype      | ToDo                   |
      | filters      | {"priority":"High"}    |
      | fields       | ["name","description"] |
    Then user verifies response attribute "message.name" list values contains "${todo}"
    And user get randomIndex data "message" form response list "message[${index}].name" and store into session "picked"
    And user verifies response attribute "message[${index}].name" value should be "${picked}"
    When user hit post api call with request payload
      | api-base-url   | /api/resource/ToDo |
      | rest/todo.json | new                |
    And get response "data.name" string attribute and store into session "todo2"
    And user hit put api call with request payload
      | api-base-url   | /api/resource/ToDo/${todo2} |
      | rest/todo.json | closed                      |
    And get response "data.modified" string attribute and store into session "modified"
    And user hit put api call with form param
      | api-base-url | post-save-docs     |
      | doc          | rest/todo-doc.json |
      | action       | Save               |
    Then user verifies response attribute "docs[0].description" value should be "Saved again"
    When user hit post api call with form param
      | api-base-url | post-set-value |
      | doctype      | ToDo           |
      | name         | ${todo2}       |
      | fieldname    | status         |
      | value        | Cancelled      |
    Then user verifies response attribute "message.status" value should not be "Closed"
    When user hit delete api call with form param
      | api-base-url | /api/resource/ToDo/${todo2} |
    Then response status code should be 202
    When admin hit delete api call
      | api-base-url | /api/resource/ToDo/${todo} |
    Then user verifies response attribute "message" value should be "ok"

  Scenario: A request built step by step deletes its record
    Given api resource url
      | api-base-url | get-login-user |
      | username     | Administrator  |
      | password     | admin          |
    When user hit get api call
    And get login api sid from response header and store into session "cookie"
    And user hit post api call with request payload
      | api-base-url   | /api/resource/ToDo |
      | rest/todo.json | new                |
    And get response "data.name" string attribute and store into session "todo"
    Given api resource url
      | api-base-url | resource-by-name |
      | doctype      | ToDo             |
      | name         | ${todo}          |
    And api request headers
      | Cookie | ${cookie} |
    When user hit delete api call
    Then user verifies response attribute "message" value should be "ok"

  @mistake
  Scenario: A filled object checked as empty
    Given api resource url
      | api-base-url | get-login-user |
      | username     | Administrator  |
      | password     | admin          |
    When user hit get api call
    Then user verifies response attribute "$" empty object

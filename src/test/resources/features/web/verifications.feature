Feature: Verifications on the web steps page

  Scenario: User verifies texts, elements and buttons and stores what the page shows
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    Then user verifies "${wHeading}" text value should be "Web steps"
    And user verifies "${wHeading}" text value contains "steps"
    And user verifies "${wBySku}" text value should be "Ink" by attribute value "i2"
    When user clicks on "${wLoad}"
    Then user wait and verifies "${wLate}" text value should be "Loaded"
    And user verifies "${wHeading}" element should be present on the page
    And user verifies "${wHidden}" element should be present on the page
    And user verifies "${wHeading}" element should be visible on the page
    And user verifies "${wBySku}" element should be present on the page by attribute value "h1"
    And user verifies "${wBySku}" element should be visible on the page by attribute value "p3"
    And user verifies "${wMissing}" element should not be present on the page
    And user verifies "${wHidden}" element should not be visible on the page
    And user verifies "${wBySku}" element should not be present on the page by attribute value "x9"
    And user verifies "${wBySku}" element should not be visible on the page by attribute value "h1"
    And user wait for presence of "${wHidden}" webelement
    And user wait for visibility of "${wHeading}" webelement
    And user wait for absence of "${wMissing}" webelement
    And user wait for presence of "${wBySku}" webelement by attribute value "h1"
    And user wait for visibility of "${wBySku}" webelement by attribute value "p1"
    And user verifies "${wSave}" button should be enable
    And user verifies "${wSend}" button should be disable
    And user verifies "${wSave}" tooltip text should be "Saves the form"
    And user verifies list of web elements "${wItems}" count should be 3
    And user verifies list of web elements "${wItems}" text value
      | Pen | Ink | Pad |
    When user select "M" value from "${wSize}" dropdown
    And user get "${wHeading}" text value and store into session "heading"
    And user get "${wBySku}" text value and store into session "ink" by attribute value "i2"
    And user gets the "${wSave}" webElement "title" attribute and store into session "tip"
    And user get selected value from "${wSize}" and store into session "size"
    And user refresh page and wait for presence of element "${wItems}"
    Then user compares actual "${heading}|${ink}|${tip}|${size}|${wItems}" and expected "Web steps|Ink|Saves the form|M|3" data

  @mistake
  Scenario: User expects the disabled button to be enabled
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    Then user verifies "${wSend}" button should be enable

  @mistake
  Scenario: User expects a fourth item in the list
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    Then user verifies list of web elements "${wItems}" text value
      | Pen | Ink | Pad | Cap |

  @mistake
  Scenario: User waits for a message that stays in processing
    Given user is on "file://${PWD}/src/test/resources/pages/web.html" home page
    Then user wait for message log status changed to "Success"
